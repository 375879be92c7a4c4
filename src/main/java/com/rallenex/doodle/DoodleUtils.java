/*
 * Static helpers for the doodle. Images are written to Temp under the app's files directory,
 * copied into Doodle by commitTempDoodle, and read from there by loadBitmap. The class also parses
 * dates in UTC, finds URLs, picks a random banner offset, and schedules three JobScheduler jobs
 * with fixed ids: 18 for start, 16 for expiry and 19 for the hanging delay. Each schedule method
 * cancels the old job with the same id before scheduling, so at most one of each is pending.
 */
package com.rallenex.doodle;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.rallenex.common.CustomLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoodleUtils
{
    public static final String TEMP_DIRECTORY_NAME = "Temp";
    public static final String DOODLE_DIRECTORY_NAME = "Doodle";


    /*
        Parses dates in the form yyyy-MM-dd'T'HH:mm:ss'Z'; returns null if the string cannot be parsed
     */
    public static Date parseDate(String dateString)
    {
        Date date = null;



        try
        {
            // The 'Z' is a quoted literal, so the time zone is set to UTC explicitly rather than
            // using the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(dateString);

        }catch (ParseException e){}
        catch (NullPointerException npe){}

        return date;
    }

    /**
     * Creates only the last directory level. getFilesDir already exists, so one level is enough
     * for Temp and Doodle.
     */
    public static void ensureDirectory(Context context, String  path)
    {
        File file = new File(getDoodlePath(context, path));

        if(!file.exists()) file.mkdir();
    }

    /**
     * Copies every file from Temp into Doodle, overwriting files with the same name. Temp is not
     * emptied here; deleteDoodle clears it.
     */
    public static boolean commitTempDoodle(Context context)
    {
        ensureDirectory(context, DOODLE_DIRECTORY_NAME);

        return copyDirectory(new File(getDoodlePath(context, TEMP_DIRECTORY_NAME)), new File(getDoodlePath(context, DOODLE_DIRECTORY_NAME)));

    }

    /**
     * Writes the bitmap as PNG into Temp under the given name. The quality value 100 is ignored
     * for lossless PNG. Any exception is logged and returned as false.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmapImage, String name)
    {

        boolean success;

        ensureDirectory(context, TEMP_DIRECTORY_NAME);

        try {

            File file = new File(getDoodlePath(context, TEMP_DIRECTORY_NAME), name);

            FileOutputStream fos = new FileOutputStream(file);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

            success = true;

        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");

            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);

            success = false;
        }

        return success;

    }

    /**
     * Copies each file's bytes through a 1 KB buffer and recurses into subdirectories, keeping the
     * same layout under the target. An IOException stops the copy and returns false.
     */
    public static boolean copyDirectory(File sourceLocation , File targetLocation)
    {

        boolean success;

        try
        {
            success = true;

            for (File file : sourceLocation.listFiles())
            {
                if (file.isDirectory())
                {
                    success = copyDirectory(file, new File(targetLocation, file.getName()));
                }
                else
                {
                    File temp = new File(targetLocation, file.getName());

                    InputStream in = new FileInputStream(file);
                    OutputStream out = new FileOutputStream(temp);

                    byte[] buf = new byte[1024];
                    int len;

                    while ((len = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, len);
                    }

                    in.close();
                    out.close();
                }
            }
        }

        catch (IOException e)
        {
            success = false;
        }

        return success;
    }

    /**
     * Any failure gives 0, including null, empty or non-numeric text. For example, "12" gives 12,
     * while "" and "1.5" give 0; callers treat 0 as "use the default".
     */
    public static int parseIntOrZero(String value)
    {
        int result = 0;

        try
        {
            result = Integer.parseInt(value);

        } catch (Exception e) {}

        return result;
    }

    /**
     * Reads from Doodle, not Temp. A missing file logs the exception and returns null, and
     * decodeStream returns null for data it cannot decode.
     */
    public static Bitmap loadBitmap(Context context, String name)
    {
        Bitmap bitmapImage = null;

        try
        {
            File file = new File(getDoodlePath(context, DOODLE_DIRECTORY_NAME), name);

            FileInputStream fis = new FileInputStream(file);

            bitmapImage = BitmapFactory.decodeStream(fis);

            fis.close();
        }
        catch (Exception e)
        {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }

        return bitmapImage;
    }


    public static void cancelJobs(Context context)
    {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if( scheduler != null )
        {
            // This is the start job id that scheduleStart uses.
            scheduler.cancel(18);
            scheduler.cancel(16);           //  expiry job

            scheduler.cancel(19);           //  hanging delay job
        }
    }

    /**
     * Picks a random dp value in [0, width in dp) and calls itself again until the value lies more
     * than 50 dp from both edges, then converts it to pixels. On a 1080 px, density 3 screen the
     * width is 360 dp, accepted picks are 51 to 309 dp, and the result is 153 to 927 px. The
     * context must be an Activity.
     */
    public static int randomHorizontalOffset(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();

        Activity activity = (Activity)context;

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        float density = metrics.density;

        Random r = new Random();
        int random = r.nextInt((int)(width / density));

        if( random > 50 && random < (width / density) - 50)
        {
            int appliedDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                random, metrics);

            return appliedDimension;
        }

        return randomHorizontalOffset(context);
    }
    /**
     * For example, the subpath Doodle gives <filesDir>/Doodle.
     */
    public static String getDoodlePath(Context context, String subpath)
    {
        return context.getFilesDir() + File.separator + subpath;
    }


    /**
     * Matches http, https, ftp and file URLs. The final character class excludes '.', ',', ';',
     * ':', '!' and '?', so punctuation that ends a sentence stays outside the match. The pattern
     * is compiled on every call.
     */
    public static Matcher findUrlMatcher(String string)
    {
        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        return Pattern.compile(regex).matcher(string);
    }

    /**
     * Deletes only the direct entries. File.delete fails on a subdirectory that still holds files,
     * so such a subdirectory remains. A missing directory makes listFiles return null, and nothing
     * happens.
     */
    public static void clearDirectory(Context context, String directoryName)
    {
        //  Delete the files in the given directory
        File cacheDir = new File(getDoodlePath(context, directoryName));

        if( cacheDir != null )
        {
            File[] files = cacheDir.listFiles();

            if( files != null )
            {
                for(File file : files)
                {
                    file.delete();
                }
            }
        }
    }

    //  Falls back to 12 hours when the expiry date cannot be parsed

    public static void scheduleExpiry(Context context, String millis)
    {
        Date doodleExpiryDate = DoodleUtils.parseDate(millis);
        // 1000*60*60*12 = 43,200,000, which fits in int, so it does not overflow before widening
        // to long.
        long delay = 1000 * 60 * 60 * 12;       //  12 hrs

        if( doodleExpiryDate != null)
        {
            delay = doodleExpiryDate.getTime() - System.currentTimeMillis();
        }


        ComponentName name = new ComponentName(context, DoodleExpiryScheduler.class);

        JobInfo.Builder jobInfo = new JobInfo.Builder(16, name);

        jobInfo.setPersisted(true);

        jobInfo.setMinimumLatency(delay);

        jobInfo.setOverrideDeadline(delay);


        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null)
        {
            jobScheduler.cancel(16);
            jobScheduler.schedule(jobInfo.build());
        }
    }

    /**
     * A null, empty or unparsable start date schedules nothing and leaves any existing start job
     * in place, because the method returns before the cancel.
     */
    public static void scheduleStart(Context context, String millis)
    {
        if (millis == null || millis.isEmpty())
            return;

        Date doodleStartDate = DoodleUtils.parseDate(millis);

        long delay;

        if (doodleStartDate != null)
        {
            delay = doodleStartDate.getTime() - System.currentTimeMillis();


        } else
        {
            return;
        }
        ComponentName name = new ComponentName(context, DoodleStartScheduler.class);

        JobInfo.Builder jobInfo = new JobInfo.Builder(18, name);

        jobInfo.setPersisted(true);

        jobInfo.setMinimumLatency(delay);

        jobInfo.setOverrideDeadline(delay);


        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null)
        {
            jobScheduler.cancel(18);
            jobScheduler.schedule(jobInfo.build());
        }
    }

    /**
     * The argument is in whole minutes; for example, "45" gives 2,700,000 ms. Zero, negative or
     * unparsable values use 30 minutes.
     */
    public static void scheduleHangingDelay(Context context, String minutes)
    {
        int time = DoodleUtils.parseIntOrZero(minutes);
        long delay = 1000 * 60 * 30;       //  30 minutes

        if( time > 0 )
        {
            delay = time * 60 * 1000L;
        }

        ComponentName name = new ComponentName(context, HangingDelayScheduler.class);

        JobInfo.Builder jobInfo = new JobInfo.Builder(19, name);

        jobInfo.setPersisted(true);

        jobInfo.setMinimumLatency(delay);

        jobInfo.setOverrideDeadline(delay);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null)
        {
            jobScheduler.cancel(19);

            jobScheduler.schedule(jobInfo.build());
        }
    }
}
