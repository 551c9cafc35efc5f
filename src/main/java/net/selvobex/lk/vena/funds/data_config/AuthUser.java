package net.selvobex.lk.vena.funds.data_config;

/** A signed-in user, as the server answers it (Gson bean). */
public class AuthUser {
    public String userid;
    public String username;
    public String token;
    public boolean isRegister;
    /** How the user signed in: "line", "facebook", "google", "GOOGLE_V2", or another. */
    public String mLogInType;

    public boolean isRegister() {
        return isRegister;
    }
}
