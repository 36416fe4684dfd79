/*
 * Installs a prebuilt SQLite file from the app assets as fax.db in the app's database directory.
 * createDataBase first checks whether a readable file is already there. If not, it opens and
 * closes the helper so the directory exists, then copies the asset into place byte by byte;
 * openDataBase then opens that file read-only. Raising DATABASE_VERSION makes the platform call
 * onUpgrade, which copies the asset again. The static DB_PATH is shared by all instances and is
 * set by each constructor.
 */
package fax.app.databases;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{

	//The Android's default system path of your application database.
	public static String DB_PATH = "/data/data/fax.app/databases/";
	public static String DB_NAME = "fax.db";
	public static String FILE_PATH = "/data/data/fax.app/files/";
	/**
	 * When this number is higher than the version stored in the file, the platform calls onUpgrade
	 * on the next open, and onUpgrade copies the asset over the file.
	 */
	private static final int DATABASE_VERSION = 27;
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	private DataBaseHelper myDbHelper;

	public DataBaseHelper(Context context) { 
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		// Replaces the default path with this context's real database directory. The field is
		// static, so every instance and every later path join uses the value from the most
		// recently built helper.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	

	public void createDataBase() throws IOException{

		boolean dbExist = checkDataBase();
		if(!dbExist){
			try { 
				// Opening the helper first makes the platform create the databases directory, so
				// the FileOutputStream in copyDataBase has a folder to write into. The empty database
				// it opens is closed before the copy: left open (write-ahead log), it would be
				// written back over the copied file.
				this.getReadableDatabase().close();
				copyDataBase();
				close();
			} catch (java.io.IOException e) { 
				// An IOException from the copy surfaces as an Error, while any other exception is
				// only printed and the method returns normally.
				throw new Error("Error copying database"); 
			}catch (Exception e) { 
				e.printStackTrace(); 
			} 

		
		}
		 
	}
	 
	/**
	 * Returns true only when the file exists, is not a directory and opens read-only. A file that
	 * fails to open counts as absent, so createDataBase copies over it.
	 */
	private boolean checkDataBase(){

		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + DB_NAME;
			File dbFile = new File(myPath);
			if (dbFile.exists() && !dbFile.isDirectory()) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			}


		}catch(SQLiteException e){
			e.printStackTrace();
		} catch (Exception f ){

		}
		if(checkDB != null){ 
			checkDB.close(); 
			return true;
		}
		else
			return false;
	
	
	}
	 
	/**
	 * Streams the asset named DB_NAME over DB_PATH + DB_NAME in 1024-byte chunks, replacing any
	 * file already there; read returns -1 at the end, which stops the loop.
	 */
	private void copyDataBase() throws IOException {
		try{
			InputStream myInput = myContext.getAssets().open(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
	 
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (Exception e) {
			// On any failure the partial file is deleted and the copy runs a second time. A
			// missing asset in that retry is ignored, while any other IOException reaches the
			// caller.
			File f = new File(DB_PATH + DB_NAME);
			if (f.exists()) {
				f.delete();
			}
			try {
				InputStream myInput = myContext.getAssets().open(DB_NAME);
				String outFileName = DB_PATH + DB_NAME;
				OutputStream myOutput = new FileOutputStream(outFileName);

				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (FileNotFoundException k) {
			}
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the handle in myDataBase so that close() can release it along with the helper's own
	 * connection.
	 */
	public void openDataBase() throws SQLException{

		//Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

	    if(myDataBase != null)
		    myDataBase.close();

	    super.close();

	}

	/**
	 * Creates no tables; the schema and rows come from the asset file that createDataBase copies
	 * in.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The copy replaces the whole file, so rows written on the device do not survive an
		// upgrade; errors are only printed.
		if (newVersion > oldVersion) {
			try {
				copyDataBase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
