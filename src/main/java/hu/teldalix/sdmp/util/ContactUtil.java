/*
 * Looks up contacts whose display name contains a given text. It returns one Contact per matching
 * phone row or email row from the Android contacts provider. Contact is a non-static inner class,
 * so each instance is bound to a ContactUtil. Reading the provider needs the contacts read
 * permission.
 */
package hu.teldalix.sdmp.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {

    /**
     * Creating one needs an enclosing ContactUtil instance. toString gives "name: contact".
     */
    public class Contact{
        public Contact(String name, String contact) {
            this.name = name;
            this.contact = contact;
        }

        public String name;
        public String contact;

        @Override
        public String toString() {
            return name+": "+contact;
        }
    }

    /**
     * Wraps name in % for a SQL LIKE substring match passed as a bound argument, so "Ann" becomes
     * "%Ann%" and also matches "Joanna". A % or _ inside name acts as a wildcard, and a null name
     * becomes "%null%". Columns follow the projection: 0 is the name and 1 is the number. A person
     * with two numbers yields two entries, and no match gives an empty list.
     */
    public List<Contact> getPhoneNumber(Context context, String name)
    {
        List<Contact> nums = new ArrayList<>();
        String filter = "display_name like ?";
        String[] filterArgs = new String[] { "%"+name+"%" };
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, filter, filterArgs, null);
        while(cursor.moveToNext()) {
            String contactName = cursor.getString(0);
            String number = cursor.getString(1);
            nums.add( new Contact(contactName,number) );
        }
        cursor.close();
        return nums;
    }

    /**
     * Same pattern over email rows: column 0 is the display name and column 1 is the address.
     */
    public List<Contact> getMails(Context context, String name)
    {
        List<Contact> mails = new ArrayList<>();
        String whereName = "display_name like ?";
        String[] whereArgs = new String[] { "%"+name+"%" };
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS };
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, whereName, whereArgs, null);
        while(cursor.moveToNext()) {
            String contactName = cursor.getString(0);
            String email = cursor.getString(1);
            mails.add( new Contact( contactName,email) );
        }
        cursor.close();
        return mails;
    }
}
