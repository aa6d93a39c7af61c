/*
 * Recognises user strings of the form tenant-name and splits them into an int tenant id and an
 * account name.
 */
package app.util2;

public class SaasAccount {
    public int tenantId;
    public String accountName;

    /**
     * String.split drops trailing empty parts, so "12-" yields one part and returns false, while
     * "-abc" yields two and returns true.
     */
    public static boolean isSaaSAccount(String user) {
        if (user == null) {
            return false;
        }

        String[] array = user.split("-");

        return array.length == 2;
    }

    public static SaasAccount parse(String user) {
        SaasAccount account = new SaasAccount();

        if (user == null) {
            return account;
        }

        String[] array = user.split("-");

        if (array.length == 2) {
            // A non-numeric tenant part leaves tenantId at 0; any other split leaves both fields
            // at 0 and null.
            account.tenantId = StringUtils.parseToInt(array[0], 0);
            account.accountName = array[1];
        }

        return account;
    }
}
