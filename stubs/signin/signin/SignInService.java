package signin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fair's sign-in service (not served): kept in the app's process. It knows
 * accounts (user name, password, user id) and holds the credentials saved on this device;
 * signIn signs in the user whose credentials it holds, when they match an account.
 */
public class SignInService {
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    private static String heldUserName, heldPassword;

    /** The service side: an account that may sign in. */
    public static synchronized void addAccount(String userName, String password, String userId) {
        ACCOUNTS.put(userName, new String[]{password, userId});
    }

    /** The credentials saved on this device (null for none). */
    public static synchronized void holdCredentials(String userName, String password) {
        heldUserName = userName;
        heldPassword = password;
    }

    public static void signIn(SignInHandler handler) {
        String[] account;
        String userName;
        synchronized (SignInService.class) {
            userName = heldUserName;
            account = userName == null ? null : ACCOUNTS.get(userName);
            if (account != null && !account[0].equals(heldPassword)) account = null;
        }
        if (account == null) handler.onSignedIn(null, null, new Exception("no account for the held credentials"));
        else handler.onSignedIn(userName, account[1], null);
    }

    public interface SignInHandler {
        void onSignedIn(String userName, String userId, Exception error);
    }
}
