#!/usr/bin/env python3
"""Build src/main/assets/fax.db, the database DataBaseHelper.createDataBase copies on first start.

It holds the tables in the form DBAdapter's onUpgrade (version 27 -> 29) expects to find
them: faxDetails and addFaxDetails without the columns onUpgrade adds, tblLastMessageId,
countryCode, countryCodePrice, and the countries table with the 264 rows the start checks for
(name, ISO code, dialling prefix from tools/resgen/countries.csv; the price columns carry a
plain 1 unless stubs/backend/prices.csv prices the country). onUpgrade creates messageDetail,
tblUser and tbl_transaction."""
import csv, os, sqlite3

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
OUT = os.path.join(ROOT, 'src/main/assets/fax.db')

def main():
    rows = list(csv.DictReader(open(os.path.join(ROOT, 'tools/resgen/countries.csv'))))
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    c = db.cursor()
    c.execute('CREATE TABLE android_metadata (locale TEXT)')
    c.execute("INSERT INTO android_metadata VALUES ('en_US')")
    # faxDetails in the column order the app reads by index (SendFax_new.filldata, Preview_template,
    # PDFPreview, Activitys): status 4, files 5, sentFromName 6 ... letterContents 13, docId 14,
    # pageCount 16, isNew 17; 21 columns, so that the columns onUpgrade appends land where they are
    # read (faxService 23, countryname 24, countrycode 25, sentId 26, recipientemail 31,
    # fail_reason 35, file_name 38, is_virtual 39). No code names columns 19 and 20 (spare1/2).
    c.execute('''create table faxDetails (_id integer primary key autoincrement,
        sentTo varchar, sentDate varchar, faxNo varchar, status integer, files varchar,
        sentFromName varchar, sentFromPhone varchar, sentFromEmail varchar, detailsSubject varchar,
        selectNote varchar, viewComments varchar, pageNumber varchar, letterContents varchar,
        docId varchar, isDeleted integer default 0, pageCount varchar, isNew varchar, times varchar,
        spare1 varchar, spare2 varchar)''')
    c.execute('''create table addFaxDetails (id integer primary key autoincrement,
        faxnumber varchar, deviceId varchar, expiryDate varchar, username varchar, password varchar)''')
    c.execute('''create table tblLastMessageId (_id integer primary key autoincrement,
        faxnumber varchar, lastMessageId varchar)''')
    c.execute('''create table countryCode (_id integer primary key autoincrement,
        countryname varchar, internationalCode varchar)''')
    c.execute('''create table countryCodePrice (_id integer primary key autoincrement,
        code varchar, price varchar)''')
    c.execute('''create table countries (_id integer primary key autoincrement,CountryId varchar,
        Prefix varchar,Name varchar,Code varchar,UnitPrice varchar,IsActive varchar,Price varchar)''')
    # the per-page credits and price of the countries the backend stand-in prices (stubs/backend/prices.csv,
    # which outbound/price_list serves), so the bundled list and the server charge alike
    priced = {}
    for line in open(os.path.join(ROOT, 'stubs/backend/prices.csv')):
        if line.strip() and not line.startswith('#'):
            f = line.strip().split(',')
            priced[(f[2], '+' + f[1])] = (f[4], f[5])
    seen = set()
    for i, r in enumerate(rows, 1):
        unit, price = priced.get((r['name'], r['prefix']), ('1', '1'))
        c.execute('insert into countries (CountryId,Prefix,Name,Code,UnitPrice,IsActive,Price) values (?,?,?,?,?,?,?)',
                  (str(i), r['prefix'], r['name'], r['iso'], unit, '', price))
        if r['name'] not in seen:
            seen.add(r['name'])
            c.execute('insert into countryCode (countryname, internationalCode) values (?,?)', (r['name'], r['prefix']))
            c.execute('insert into countryCodePrice (code, price) values (?,?)', (r['prefix'].lstrip('+'), '1'))
    c.execute('PRAGMA user_version = 27')
    db.commit()
    n = c.execute('select count(*) from (select distinct Name, Prefix from countries)').fetchone()[0]
    db.execute('VACUUM')
    db.close()
    print(OUT, 'countries', n)

main()
