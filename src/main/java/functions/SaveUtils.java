package functions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and reads single string values in Android SharedPreferences files chosen by the caller.
 * Every method pair here does the same thing. The entry touched depends only on
 * PREFERENCE_FILENAME and tag, never on which method is called. So saveTerminalID and
 * getMerchantID, given the same file name and tag, read and write the same entry. Keeping tags
 * distinct within a file is the caller's job, because reusing a tag overwrites the earlier value.
 * A null context makes any method throw a NullPointerException before anything is read or written.
 */
public class SaveUtils {

    /**
     * Saves the session key.
     *
     * @param context context
     * @param tag     tag name
     * @param info    Session key
     */
    public static void saveSessionKey(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        // getSharedPreferences creates the file on first use. For the same name it returns one
        // shared instance within the process, so opening it on every call does not reload the file
        // each time.
        final SharedPreferences myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Passing null as info removes the tag, so a later get returns its default_value instead
        // of null.
        prefsEditor.putString(tag, info);
        // commit writes synchronously, so the value is on disk when this method returns, and the
        // calling thread blocks until then. Its success flag is not handed back to the caller.
        prefsEditor.commit();
    }

    /**
     * Returns the saved session key.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getSessionKey(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when the tag is absent or was saved as null. If the tag holds a
        // value of another type, getString throws ClassCastException.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the terminal Id.
     *
     * @param context context
     * @param tag     tag name
     * @param info    Terminal Id
     */
    public static void saveTerminalID(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Each call replaces the value stored under this tag rather than adding to it.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved terminal Id.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getTerminalID(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value until some save method has stored this tag in this file.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the merchant Id.
     *
     * @param context context
     * @param tag     tag name
     * @param info    Merchant Id
     */
    public static void saveMerchantID(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The Id is kept as text, so leading zeros or spaces in info survive exactly as given.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved merchant Id.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getMerchantID(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // The value comes back as stored, with no trimming or checking here.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the state name.
     *
     * @param context context
     * @param tag     tag name
     * @param info    State name
     */
    public static void saveState(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // An empty string is stored as a real value, unlike null, so getState later returns ""
        // rather than default_value.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved state name.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getState(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // The result is only as fresh as the last completed save to this file and tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's first name.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's first name
     */
    public static void saveUserFirstname(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Pairs with getUserFirstName; the two meet only through a matching file name and tag.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's first name.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserFirstName(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Same lookup as every other getter here; only the tag decides which value comes back.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's last name.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's last name
     */
    public static void saveUserLastName(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Writing under the tag used for the first name would replace that name, since tags share
        // one namespace per file.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's last name.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserLastName(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when no last name was saved under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's DOB.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's DOB
     */
    public static void saveUserDOB(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The date of birth is stored as a plain string in whatever format the caller passes.
        // Nothing here parses it, so getUserDOB returns that exact format.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's DOB.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserDOB(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Callers that need a date must parse this string themselves and handle default_value.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's email id.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's Email id
     */
    public static void saveUserEmailId(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The address is stored without any format check.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's email id.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserEmailId(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the address exactly as it was saved.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's customer id.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's Customer id
     */
    public static void saveUserCustomerId(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The customer id is text here even if it looks numeric, so no digits are lost to number
        // conversion.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's customer id.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserCustomerId(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when nothing was saved under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's balance.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's Updated Balance
     */
    public static void saveUserBalance(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The balance is kept as a string, so storing it involves no rounding. Any arithmetic is
        // up to the caller after reading it back.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's balance.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserBalance(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // The result may be default_value, which need not parse as a number.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's card number.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's Card Number
     */
    public static void saveUserCardNumber(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The card number is stored exactly as passed, including any spaces or separators.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's card number.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserCardNumber(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the card number in the same form it was saved.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's card expiry date.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's card expiry date
     */
    public static void saveUserExpiryDate(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The expiry date is kept in whatever format the caller supplies; nothing here checks or
        // converts it.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's card expiry date.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserExpiryDate(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when no expiry date was saved under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's mobile number.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's mobile number
     */
    public static void saveUserMobileNumber(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Stored as text, so a leading plus sign or leading zeros are kept.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's mobile number.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserMobileNumber(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the number as saved, or default_value.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the user's password.
     *
     * @param context context
     * @param tag     tag name
     * @param info    User's password
     */
    public static void saveUserPassword(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The value is written as passed, with no transformation in this method.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved user's password.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getUserPassword(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the stored string unchanged, or default_value.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the transaction key.
     *
     * @param context context
     * @param tag     tag name
     * @param info    Transaction key
     */
    public static void saveTransKey(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The transaction key replaces any earlier value under the same tag.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved transaction key.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getTransKey(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when no transaction key is stored under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the sale info session value.
     *
     * @param context context
     * @param tag     tag name
     * @param info    sale info session value
     */
    public static void saveSaleInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Only this tag changes; other entries in the same file keep their values, since the
        // editor applies just this one putString.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved sale info session value.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getSaleInfoSession(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the sale info value, or default_value if it was never saved or was saved as
        // null.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the DMT info session value.
     *
     * @param context context
     * @param tag     tag name
     * @param info    DMT info session value
     */
    public static void saveDMTInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Behaves like the other session savers; the tag alone separates this value from the rest.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved DMT info session value.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getDMTInfoSession(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the mini ATM info session value.
     *
     * @param context context
     * @param tag     tag name
     * @param info    mini ATM info session value
     */
    public static void saveMiniATMInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // A null info clears this session value instead of storing null.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved mini ATM info session value.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getMiniATMInfoSession(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the prepaid plus info session value.
     *
     * @param context context
     * @param tag     tag name
     * @param info    prepaid plus info session value
     */
    public static void savePrepaidPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Overwrites only the prepaid plus entry for this tag.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved prepaid plus info session value.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getPrepaidPlusInfoSession(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the reward plus info session value.
     *
     * @param context context
     * @param tag     tag name
     * @param info    reward plus info session value
     */
    public static void saveRewardPlusInfoSession(String PREFERENCE_FILENAME, Context context, String tag, String info) {
        final SharedPreferences myPrefs = context.getSharedPreferences(
                PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Overwrites only the reward plus entry for this tag.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved reward plus info session value.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getRewardPlusInfoSession(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the location.
     *
     * @param c       context
     * @param tag     tag name
     * @param info    location
     */
    public static void saveLocation(String PREFERENCE_FILENAME, Context c, String tag, String info) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Same write path as the earlier save methods, with the context passed as c.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved location.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getLocation(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value until a location has been saved under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the city.
     *
     * @param c       context
     * @param tag     tag name
     * @param info    City
     */
    public static void saveCity(String PREFERENCE_FILENAME, Context c, String tag, String info) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The city replaces any earlier value under this tag.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved city.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getCity(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the TID.
     *
     * @param c       context
     * @param tag     tag name
     * @param info    TID
     */
    public static void saveTID(String PREFERENCE_FILENAME, Context c, String tag, String info) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // saveTID and saveTerminalID are interchangeable. Which entry they touch depends only on
        // the file name and tag passed.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved TID.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getTID(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns default_value when no TID was saved under this tag.
        return (myPrefs.getString(tag, default_value));
    }

    /**
     * Saves the merchant name.
     *
     * @param c       context
     * @param tag     tag name
     * @param info    Merchant Name
     */
    public static void saveMname(String PREFERENCE_FILENAME, Context c, String tag, String info) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // The merchant name is stored as given, including any surrounding spaces.
        prefsEditor.putString(tag, info);
        prefsEditor.commit();
    }

    /**
     * Returns the saved merchant name.
     *
     * @param c       context
     * @param tag     tag name
     * @param default_value value returned when nothing is saved
     */
    public static String getMname(String PREFERENCE_FILENAME, Context c, String tag, String default_value) {

        final SharedPreferences myPrefs = c.getSharedPreferences(PREFERENCE_FILENAME,
                Context.MODE_PRIVATE);
        // Returns the merchant name as saved, or default_value.
        return (myPrefs.getString(tag, default_value));
    }
}
