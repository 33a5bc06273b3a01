// Stand-in (part of the chat server): one user's account.
package server;

public class Account {

    public final String username;
    public String password;
    public String mobile;
    public String name;
    /** The activation code last sent by SMS. */
    public String code;
    public boolean activated;

    public Account(String username, String password, String mobile) {
        this.username = username;
        this.password = password;
        this.mobile = mobile;
        this.name = username;
    }
}
