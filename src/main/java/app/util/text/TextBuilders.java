/*
 * Static helpers that build strings, mostly by appending their arguments to a StringBuilder in
 * parameter order. Some also log the result, put a boxed value into a map, or do small arithmetic.
 * Methods that take a StringBuilder change it in place, so the caller's builder keeps the appended
 * text. Logging goes through AppUtils.log, AppUtils.writeLog or android.util.Log.
 */
package app.util.text;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.services.base.common.ErrorLog;
import app.services.base.remote.RemoteWrapper;
import app.shopkeeper.support.AppUtils;

import lib.core.base.model.ModelField;
import lib.core.base.model.ModelObject;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TextBuilders {
    /**
     * Appends AppUtils.formatException(s, e) to sb, then writes the whole builder, including any
     * text already in it, to the log.
     */
    public static void appendErrorAndWriteLog(String s, Exception e, StringBuilder sb) {
        sb.append(AppUtils.formatException(s, e));
        AppUtils.writeLog(sb.toString());
    }

    /**
     * s is the log tag; n is appended to sb before the message is taken.
     */
    public static void appendIntAndLog(StringBuilder sb, int n, String s) {
        AppUtils.log(s, sb.append(n).toString());
    }

    public static void appendFour(StringBuilder sb, String s, String s2, String s3, String s4) {
        sb.append(s).append(s2).append(s3).append(s4);
    }

    /**
     * Only the first three strings are appended; s4 is the tag for Log.w.
     */
    public static void appendThreeAndWarn(StringBuilder sb, String s, String s2, String s3, String s4) {
        sb.append(s).append(s2).append(s3);
        Log.w(s4, sb.toString());
    }

    public static void appendAndLog(StringBuilder sb, String s, String s2) {
        AppUtils.log(s2, sb.append(s).toString());
    }

    /**
     * The exception is returned, not thrown, so the caller must throw it. It carries no message,
     * and s and t only reach ErrorLog.
     */
    public static RemoteException reportAndCreateRemoteException(String s, Throwable t) {
        ErrorLog.logError(s, t);
        return new RemoteException();
    }

    public static DisplayMetrics getDisplayMetrics(Display display) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * The Parcel is recycled right after the binder is read, so the caller must not read from it
     * afterwards.
     */
    public static RemoteWrapper readWrapperAndRecycle(Parcel parcel) {
        RemoteWrapper wrapper = RemoteWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    /**
     * n is only the builder's starting capacity, not a length limit; longer text still fits.
     */
    public static String buildSizedStringInt(int n, String s, int n2) {
        return new StringBuilder(n).append(s).append(n2).toString();
    }

    public static String buildSizedStringIntStringInt(int n, String s, int n2, String s2, int n3) {
        return new StringBuilder(n).append(s).append(n2).append(s2).append(n3).toString();
    }

    public static String buildSizedTwoStrings(int n, String s, String s2) {
        return new StringBuilder(n).append(s).append(s2).toString();
    }

    /**
     * Shifts f by f2, then scales and offsets; for example, 5, 1, 2, 3 gives (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    /**
     * Logs s followed by f under tag s2, then returns f2 / f3. Float division by zero gives
     * infinity or NaN instead of throwing.
     */
    public static float logAndDivide(String s, float f, String s2, float f2, float f3) {
        AppUtils.log(s2, s + f);
        return f2 / f3;
    }

    public static String buildSizedThreeStrings(int n, String s, String s2, String s3) {
        return new StringBuilder(n).append(s).append(s2).append(s3).toString();
    }

    public static String buildSizedFourStrings(int n, String s, String s2, String s3, String s4) {
        return new StringBuilder(n).append(s).append(s2).append(s3).append(s4).toString();
    }

    public static String appendSimpleName(Class<?> clazz, StringBuilder sb, String s) {
        sb.append(clazz.getSimpleName());
        sb.append(s);
        return sb.toString();
    }

    public static String concatStringInt(String s, int n) {
        return s + n;
    }

    public static String concatStringIntString(String s, int n, String s2) {
        return s + n + s2;
    }

    public static String concatWithFragment(String s, Fragment fragment, String s2) {
        return s + fragment + s2;
    }

    public static String concatTwo(String s, String s2) {
        return s + s2;
    }

    public static String concatThree(String s, String s2, String s3) {
        return s + s2 + s3;
    }

    public static String concatWithField(String s, ModelField field) {
        return s + field;
    }

    /**
     * Integer arithmetic runs left to right: n * n2 is formed first and then truncated by the
     * division. For example, 7, 3, 2, 1 gives 21 / 2 + 1 = 11. An n3 of 0 throws
     * ArithmeticException, and a large product wraps before the division.
     */
    public static int mulDivAdd(int n, int n2, int n3, int n4) {
        return n * n2 / n3 + n4;
    }

    public static String appendTwoToString(StringBuilder sb, String s, String s2) {
        sb.append(s);
        sb.append(s2);
        return sb.toString();
    }

    public static String appendThreeToString(StringBuilder sb, String s, String s2, String s3) {
        sb.append(s);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

    public static String appendClassNameOf(ModelObject object, StringBuilder sb) {
        sb.append(object.getClass().getName());
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String s) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(s);
        return sb.toString();
    }

    public static StringBuilder sizedBuilderFourStrings(int n, String s, String s2, String s3, String s4) {
        return new StringBuilder(n).append(s).append(s2).append(s3).append(s4);
    }

    public static StringBuilder printStackAndBuild(Exception e, String s) {
        e.printStackTrace();
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOfTwo(String s, String s2) {
        return new StringBuilder().append(s).append(s2);
    }

    public static StringBuilder builderOfThree(String s, String s2, String s3) {
        return new StringBuilder().append(s).append(s2).append(s3);
    }

    public static StringBuilder builderWithObject(String s, ModelObject object, String s2) {
        return new StringBuilder().append(s).append(object).append(s2);
    }

    /**
     * String.valueOf turns null into "null", so a null s counts as length 4; lengthPlus(null, 2)
     * returns 6.
     */
    public static int lengthPlus(String s, int n) {
        return String.valueOf(s).length() + n;
    }

    /**
     * The map is raw, so it accepts whatever value types it already holds; an existing entry under
     * s is replaced.
     */
    public static void putInteger(int n, Map map, String s) {
        Integer boxed = new Integer(n);
        map.put(s, boxed);
    }

    /**
     * The class name plus s becomes the log tag, and s2 is the message.
     */
    public static void appendSimpleNameAndLog(Class clazz, StringBuilder sb, String s, String s2) {
        sb.append(clazz.getSimpleName());
        sb.append(s);
        AppUtils.log(sb.toString(), s2);
    }

}
