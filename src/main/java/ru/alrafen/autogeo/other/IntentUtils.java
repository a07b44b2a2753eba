/*
 * Static helpers that build an Intent for a web link, a mail draft, the dialer or Google Maps, and
 * start it on the given context. The address-based map methods first turn the text into
 * coordinates with getAddress and open nothing when it finds no match.
 */
package ru.alrafen.autogeo.other;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.alrafen.autogeo.R;

public class IntentUtils {

    public static void openUrl(Context context, String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
        // which reaches the caller.
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static void openEmail(Context context, String email, String subject, String body) throws Exception {
        // Subject and body are percent-encoded as UTF-8, with spaces becoming %20, since mailto
        // does not read '+' as a space. The address is inserted as is.
        String uriString = "mailto:" + email + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriString);
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(uri);
        // The chooser lets the user pick a mail app and is titled with the sending_email string.
        context.startActivity(Intent.createChooser(it, context.getResources().getString(R.string.sending_email)));
    }

    public static void openStore(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        i.setData(uri);
        context.startActivity(i);
    }

    public static void doCall(Context context, String phone) {

        // The tel_s resource is used as a format string with the phone number as its argument;
        // ACTION_DIAL only fills in the dialer and does not place the call.
        String uri = String.format(context.getResources().getString(R.string.tel_s),phone);

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openGoogleMaps(Context context, double lat, double lng) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?"+"daddr="+(""+lat).replace(",",".")+","+(""+lng).replace(",",".")));

        context.startActivity(intent);
    }

    public static void openGoogleMaps(Context context, String address)  throws Exception {

            // Unlike opnGoogleMaps, this does nothing and reports nothing when geocoding finds no
            // address.
            Address addr = getAddress(context,address);

        if (addr != null) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/maps?q="+(""+addr.getLatitude()).replace(",",".")+","+(""+addr.getLongitude()).replace(",",".")));
                context.startActivity(intent);
            }
    }

    /**
     * Returns true only when an address was found and the map intent was started.
     */
    public static boolean opnGoogleMaps(Context context, String address)  throws Exception {

        boolean rc = false;

        Address addr = getAddress(context,address);

        if (addr != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?q="+(""+addr.getLatitude()).replace(",",".")+","+(""+addr.getLongitude()).replace(",",".")));
            context.startActivity(intent);
            rc = true;
        }

        return rc;
    }


    public static Address getAddress(Context context, String strAddress) {
        // Geocoder lookups block on I/O, so this must not run on the main thread. Each attempt
        // asks for up to five matches using a Russian locale and keeps the first one. An
        // IOException ends the attempts at once and returns null, and null is also returned when
        // every attempt comes back empty.
        Geocoder coder = new Geocoder(context, new Locale("ru","RU"));
        Address location = null;

        int num = 0;
        try {
            // up to 10 geocoder attempts until a result is found
            while(num++<10) {
                List<Address> address = coder.getFromLocationName(strAddress, 5);
                if (address != null && address.size() > 0 ) {
                    location = address.size() > 0 ? address.get(0) : null;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return location;
    }
}
