/*
 * Static helpers with no state of their own: password-based AES encryption with a salted header,
 * root detection, a redirect-following request loop, StrictMode relaxers, tag-prefixed logging
 * wrappers, string helpers, and routines that drive mobile-ads internals through static fields and
 * locks on other classes. encryptAes relies on deriveKeyAndIv to fill its key and IV arrays.
 * executeWithRedirects logs through logDebug, which shares tagFor with the other TransportRuntime
 * log helpers.
 */
package app.shopkeeper.support;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzayt;

import d.d.b.c.i.a.ba;
import d.d.b.c.i.a.dn1;
import d.d.b.c.i.a.ha;
import d.d.b.c.i.a.ij;
import d.d.b.c.i.a.je;
import d.d.b.c.i.a.jk1;
import d.d.b.c.i.a.ml2;
import d.d.b.c.i.a.nl2;
import d.d.b.c.i.a.re;
import d.d.b.c.i.a.x1;
import d.d.b.c.i.a.yi2;

import app.util.text.TextBuilders;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class MiscUtils {

    /**
     * Builds key material from chained MD5 blocks. Block 1 is MD5(data + salt), and each later
     * block is MD5(previous block + data + salt), until keybits/32 + ivbits/32 words exist. The
     * first keyWords*4 bytes go to key, the rest to iv, and the whole buffer is returned. For
     * 256/128 that is 48 bytes from three 16-byte blocks. Bit counts are cut to whole 32-bit
     * words, and key and iv must be at least that long or arraycopy throws.
     */
    public static byte[] deriveKeyAndIv(byte[] data, int keybits, int ivbits, byte[] salt, byte[] key, byte[] iv) throws NoSuchAlgorithmException {
        int keyWords = keybits / 32;
        int ivWords = ivbits / 32;
        int totalWords = keyWords + ivWords;
        byte[] rslt = new byte[totalWords * 4];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] block = null;
        // The step reads the block just computed, so block is never read while null; with zero
        // words the body never runs.
        for (int words = 0; words < totalWords; words += block.length / 4) {
            if (block != null) {
                digest.update(block);
            }
            digest.update(data);
            block = digest.digest(salt);
            digest.reset();
            // The min trims the final copy, so if only 8 bytes remain, 8 of the 16 are kept.
            System.arraycopy(block, 0, rslt, words * 4, Math.min(block.length, (totalWords - words) * 4));
        }

        System.arraycopy(rslt, 0, key, 0, keyWords * 4);
        System.arraycopy(rslt, keyWords * 4, iv, 0, ivWords * 4);
        return rslt;
    }

    /**
     * Encrypt the data to AES
     *
     * @param plainData the plain data you want to encrypt
     * @param password the password the key and IV are derived from
     * @return the plain data encrypted, or null on failure
     */
    public static String encryptAes(String plainData, String password) {
        String encryptedData = null;
        try {
            byte[] key = new byte[32];
            byte[] iv = new byte[16];
            SecureRandom rand = new SecureRandom();
            byte[] salt = new byte[8];
            // A fresh salt per call makes equal inputs encrypt differently; the salt is written
            // into the output so the key and IV can be derived again.
            rand.nextBytes(salt);
            deriveKeyAndIv(password.getBytes("UTF-8"), 256, 128, salt, key, iv);
            SecretKeySpec skey = new SecretKeySpec(key, "AES");           // CBC PKCS5Padding
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainData.getBytes("UTF-8"));
            // Layout is the 8 ASCII bytes "Salted__", the 8 salt bytes, then the ciphertext; a
            // 5-byte plaintext pads to 16, giving 32 bytes.
            byte[] prefix = "Salted__".getBytes("UTF-8");
            byte[] result = new byte[prefix.length + salt.length + encrypted.length];
            System.arraycopy(prefix, 0, result, 0, prefix.length);
            System.arraycopy(salt, 0, result, prefix.length, salt.length);
            System.arraycopy(encrypted, 0, result, prefix.length + salt.length, encrypted.length);
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so 32 bytes
            // become 44 characters plus a line feed.
            byte[] finalData = Base64.encode(result, Base64.DEFAULT);
            encryptedData = new String(finalData);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return encryptedData;
    }

    @Deprecated
    public static void initializeMobileAds(Context context, String appId) {
        ml2 manager = ml2.d();
        synchronized (manager.b) {
            // d_5 is set before any other step, so every later call returns at once, even after a
            // null context or a caught RemoteException; e being true also skips the work.
            if (!manager.d_5 && !manager.e) {
                manager.d_5 = true;

                if (context == null) {
                    throw new IllegalArgumentException("Context cannot be null.");
                }

                try {
                    // Keeps the RemoteException handler below reachable for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    if (ba.b == null) {
                        ba.b = new ba();
                    }
                    ba.b.a(context, appId);
                    manager.c(context);
                    manager.c.R3(new ha());
                    manager.c.L0();
                    // The callback handed to a7 calls manager.a with the same context once it is
                    // run.
                    Runnable onInitialized = () -> manager.a(context);
                    manager.c.a7(appId, ObjectWrapper.wrap(onInitialized));

                    manager.g.getClass();

                    manager.g.getClass();

                    d.d.b.c.i.a.a0.a(context);
                    if (!yi2.j.f.a(d.d.b.c.i.a.a0.M2).booleanValue() && !manager.b().endsWith("0")) {
                        d.d.b.c.c.a.p3("Google Mobile Ads SDK initialization functionality unavailable for this session. "
                                + "Ad requests can be made at any time.");
                        manager.h = new nl2(manager);
                    }
                } catch (RemoteException ex) {
                    d.d.b.c.c.a.c3("MobileAdsSettingManager initialization failed", ex);
                }
            }
        }
    }

    /**
     * Indicates whether this device is "rooted."
     *
     * @return whether this device is "rooted."
     */
    public static boolean isDeviceRooted() {
        boolean retval = false;
        if (!retval) {
            String buildTags = android.os.Build.TAGS;
            retval = (buildTags != null) && buildTags.contains("test-keys");
        }
        if (!retval) {
            for (String path :
                    new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"}) {
                if ((new File(path)).exists()) {
                    retval = true;
                    break;
                }
            }
        }
        if (!retval) {
            retval = false;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                retval = (in.readLine() != null);
            } catch (final Throwable t) {
                /* nop */
            } finally {
                if (process != null) process.destroy();
            }
        }
        return retval;
    }

    /**
     * Calls function and, while the response's b field holds a URL, sends a new request built from
     * that URL plus the old request's b and c. It stops when no redirect remains or maxDepth calls
     * are used, and returns the last response even if it still redirects. With maxDepth 3 and
     * every reply redirecting, depth counts down to 2, 1 and then 0, so three requests are sent.
     * maxDepth below 1 makes exactly one call. The casts assume those concrete types and throw
     * ClassCastException otherwise.
     */
    public static <TInput, TResult, TException extends Throwable> TResult executeWithRedirects(
            int maxDepth, TInput request, d.d.b.b.i.b_2<TInput, TResult, TException> function,
            d.d.b.b.j.s.a<TInput, TResult> simulator) {
        if (maxDepth < 1) return function.a(request);

        TResult response;
        do {
            response = function.a(request);
            d.d.b.b.i.d_2.a currentRequest = (d.d.b.b.i.d_2.a) request;
            d.d.b.b.i.d_2.b_2 currentResponse = (d.d.b.b.i.d_2.b_2) response;
            URL redirect = currentResponse.b;
            if (redirect != null) {
                logDebug("CctTransportBackend", "Following redirect to: %s", redirect);
                request = (TInput) new d.d.b.b.i.d_2.a(currentResponse.b, currentRequest.b, currentRequest.c);
            } else {
                request = null;
            }
        } while (request != null && --maxDepth >= 1);
        return response;
    }

    /**
     * Disk I/O is permitted only while callable runs, and the old policy comes back in finally.
     * Any Throwable is logged and reported and null is returned, so a null result cannot be told
     * apart from a callable that returned null.
     */
    @Deprecated
    public static <T> T runWithLaxStrictMode(Context context, Callable<T> callable) {
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            try {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy)
                        .permitDiskReads()
                        .permitDiskWrites()
                        .build());
                return callable.call();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } catch (Throwable t) {
            d.d.b.c.c.a.S2("Unexpected exception.", t);
            // The reporter is created once under je.f, as a je or an re depending on two flags,
            // and reused afterwards.
            synchronized (je.f) {
                if (je.g == null) {
                    if (x1.e.a().booleanValue() && !yi2.j.f.a(d.d.b.c.i.a.a0.f4).booleanValue()) {
                        je.g = new je(context, zzayt.c());
                    } else {
                        je.g = new re();
                    }
                }
            }
            je.g.b(t, "StrictModeUtil.runWithLaxStrictMode");
            return null;
        }
    }

    /**
     * Updates the ad debug logging enablement when the developer settings are enabled.
     */
    public static void updateAdDebugLogging(Context context) {
        Object lock = ij.b;
        boolean isLoggable = false;
        // Settings.Global exists from API 17, hence the version check; a failed read leaves
        // isLoggable false, so nothing is updated.
        if (Build.VERSION.SDK_INT >= 17 && d.d.b.c.i.a.m1.a.a().booleanValue()) {
            try {
                isLoggable = Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) != 0;
            } catch (Exception e) {
                d.d.b.c.c.a.c3("Fail to determine debug setting.", e);
            }
        }
        if (!isLoggable) {
            return;
        }
        synchronized (ij.b) {
            if (ij.c) {
                return;
            }
        }
        dn1 updater = new d.d.b.c.a.x.b.x0(context).b();
        d.d.b.c.c.a.q3("Updating ad debug logging enablement.");
        d.d.b.c.c.a.B1(updater, "AdDebugLogUpdater.updateEnablement");
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void logDebug(String context, String format, Object object) {
        Log.d(tagFor(context), String.format(format, object));
    }

    public static void logDebugArgs(String context, String format, Object... args) {
        Log.d(tagFor(context), String.format(format, args));
    }

    public static void logError(String context, String message, Throwable throwable) {
        Log.e(tagFor(context), message, throwable);
    }

    @Deprecated
    public static RewardedVideoAd getAdsSettings(Context context) {
        return ml2.d().a(context);
    }

    /**
     * logDebug, logDebugArgs, logError and logInfo all take their tag from this, while the verbose
     * helpers use "Ads".
     */
    public static String tagFor(String loggerName) {
        return TextBuilders.concatTwo("TransportRuntime.", loggerName);
    }

    public static void logInfo(String context, String message) {
        Log.i(tagFor(context), message);
    }

    /**
     * Alternates characters starting with a, which must be as long as b or exactly one longer;
     * "ace" and "bd" give "abcde", while "ab" and "abc" throw.
     */
    public static String interleave(String a, String b) {
        int lengthA = a.length();
        int lengthB = b.length();

        int diff = lengthA - lengthB;

        // If this condition satisfies, should throw an error
        if (diff < 0 || diff > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder sb = new StringBuilder(lengthA + lengthB);
        for (int i = 0; i < a.length(); i++) {
            sb.append(a.charAt(i));
            if (b.length() > i) {
                sb.append(b.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Relaxes the policy as runWithLaxStrictMode does, but an exception from callable propagates
     * after the old policy is restored.
     */
    public static <T> T getPermittingDiskIo(jk1<T> callable) {
        StrictMode.ThreadPolicy currentPolicy = StrictMode.getThreadPolicy();
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(currentPolicy).permitDiskReads().permitDiskWrites().build());
            return callable.get();
        } finally {
            StrictMode.setThreadPolicy(currentPolicy);
        }
    }

    /**
     * A non-positive maxLength is logged and yields an empty string without reading str's length;
     * otherwise a null str throws here.
     */
    public static String getPrefix(String str, int maxLength) {
        if (maxLength <= 0) {
            d.d.b.c.i.i.d1.d("index out of range for prefix", str);
            return "";
        }
        return TextBuilders.buildSizedStringInt(11 + str.length(), str, maxLength);
    }

    /**
     * Logs a message with verbose level.
     *
     * @param message the message to log.
     * @param th the throwable to log.
     */
    public static void logVerboseWithError(String message, Throwable th) {
        if (isVerboseLoggingEnabled()) {
            Log.v("Ads", message, th);
        }
    }

    /**
     * Logs a message with verbose level.
     *
     * @param message the message to log.
     */
    public static void logVerboseMessage(String message) {
        if (isVerboseLoggingEnabled()) {
            Log.v("Ads", message);
        }
    }

    /**
     * The r1 flag is read only when H(2) returns true, and both must hold.
     */
    public static boolean isVerboseLoggingEnabled() {
        return d.d.b.c.c.a.H(2) && d.d.b.c.i.a.r1.a.a().booleanValue();
    }
}
