/*
 * Application class that installs a crash handler and holds shared text helpers. onCreate wraps
 * the existing default uncaught-exception handler in CustomExceptionHandler. That handler writes
 * the time and stack trace to a file in external storage, then passes the crash on. The static
 * helpers normalize Arabic-script text, convert digits, turn HTML into styled text and open a
 * share chooser.
 */
package com.prirotix.valve;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.core.text.HtmlCompat;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;

import nl.siegmann.epublib.domain.Book;

public class MyApp extends Application {

    Book book;

    @Override
    public void onCreate() {
        super.onCreate();


        Log.e("AAA","Doa app begin");
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check keeps the handler from being installed over itself. The constructor
        // runs before the set call, so it captures the previous default handler.
        if (!(oldHandler instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CustomExceptionHandler(Environment.getExternalStorageDirectory().getAbsolutePath())
            );
        }
    }


    public static String normalize(String str) {
        // Removes the eight Arabic diacritic marks U+064B to U+0652, then maps Arabic kaf to
        // Persian keheh, and Arabic yeh and alef maksura to Persian yeh, so text typed with either
        // form yields the same string.
        String n= str.replace("\u064e","").replace("\u0650","").replace("\u064f","").replace("\u0651","").replace("\u064b","").replace("\u064d","").replace("\u064c","").replace("\u0652","");
        n= n.replace("\u0643", "\u06a9")
                .replace("\u064a", "\u06cc")
                .replace("\u0649", "\u06cc");
        return n;
    }

    public static String persianNum(String src) {
        // Maps ASCII digits one by one to Extended Arabic-Indic digits, for example "12" becomes
        // "۱۲"; other characters are kept.
        return src.replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");
    }


    /**
     * Legacy mode parses the HTML into a Spanned; the search uses its toString() as plain text.
     */
    public static Spanned getHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void share(Context activity, String text) {

        String mimeType = "text/plain";
        // The context must be an Activity, since it is cast for the chooser; a fixed footer line
        // is appended to the shared text.
        ShareCompat.IntentBuilder
                .from((Activity) activity )
                .setText( text+ "\n publisher.example")
                .setType(mimeType)
                .setChooserTitle(  "اپلیکیشن پرنیان")
                .startChooser();
    }


    public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The handler that was default when this one was built; every crash is passed on to it
         * after logging.
         */
        private Thread.UncaughtExceptionHandler defaultUEH;
        private String localPath;

        public CustomExceptionHandler( String localPath) {
            this.localPath = localPath;
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            final StringWriter result = new StringWriter();
            Calendar c = Calendar.getInstance();
            DateFormat df = DateFormat.getDateTimeInstance();
            String log = df.format(c.getTime());
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
            Log.e("AAA","AAA Uncaught exception is:*** "+e.toString());
            // The report is the current date and time followed by the stack trace, after a dashed
            // separator line.
            if (localPath != null) {
                String filename = "logDoa.txt";
                String reportString = log + "\n" + stacktrace;
                String text = "----------\n" + reportString;
                writeToFile(text,filename);
            }
            defaultUEH.uncaughtException(t, e);
        }


        private void writeToFile(String text,String filename) {
            BufferedWriter bos = null;
            try {
                // FileWriter opens without append, so each report replaces the file's earlier
                // contents; write failures are only printed.
                bos = new BufferedWriter(new FileWriter(
                        localPath + "/" + filename));
                bos.write(text);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
