package unnamed;

/**
 * The server's address. The system property "server" (host:port) or the stored "Server"/"Port"
 * settings (loadServerSetting types 1 and 2) give it; stored settings win once the user has
 * connected through screen 13.
 */
public class ServerConfig {

    public static String host;
    public static String port;

    static {
        String s = System.getProperty("server");
        if (s == null)
            s = "localhost:9119";
        int i = s.lastIndexOf(':');
        host = s.substring(0, i);
        port = s.substring(i + 1);
        String stored = MainCanvas.loadServerSetting(1);
        if (stored != null && stored.length() > 0) {
            host = stored;
            port = MainCanvas.loadServerSetting(2);
        }
    }
}
