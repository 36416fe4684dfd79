package fax.app.inbound;

import android.content.Context;

/**
 * Fetches the user's fax messages and numbers: creating it runs FaxNumbers, which loads the
 * dashboard (received and delivered faxes) and the purchased numbers into the database and
 * broadcasts fax.app.loaddata when they are stored.
 */
public class Getfaxmessage {

    public Getfaxmessage(Context context) {
        // Only the application context is handed on, so FaxNumbers gets no reference to the
        // service or screen that asked for the sync.
        FaxNumbers faxNumbers = new FaxNumbers(context.getApplicationContext());
        faxNumbers.getFaxNumbers();
    }
}
