package app.server;

import com.lanlerio.dawoodwatches.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器设置
 */
public class ServerConfig {

    /**
     * System property naming a watch server on this machine, e.g. "http://127.0.0.1:8093/". When
     * it is set, every address read through {@link #resolve(String)} (base, collection, bind and
     * upload URLs) goes to it instead; the server choice below and what is saved stay as they are.
     */
    public static final String LOCAL_SERVER_PROPERTY = "watch.server.url";

    /**
     * System property for the MQTT broker in local mode, e.g. "tcp://127.0.0.1:1883". Without it,
     * local mode uses port 1883 on the local server's host.
     */
    public static final String LOCAL_MQTT_PROPERTY = "watch.mqtt.url";

    /**
     * Returns the local server (without a trailing '/', like the addresses below) when
     * {@link #LOCAL_SERVER_PROPERTY} is set, otherwise url unchanged.
     */
    public static String resolve(String url) {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (local == null || local.trim().isEmpty()) {
            return url;
        }
        local = local.trim();
        while (local.endsWith("/")) {
            local = local.substring(0, local.length() - 1);
        }
        return local;
    }

    /**
     * Same as resolve for the MQTT broker address (mqttServer of a Server).
     */
    public static String resolveMqtt(String mqttServer) {
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (local == null || local.trim().isEmpty()) {
            return mqttServer;
        }
        String broker = System.getProperty(LOCAL_MQTT_PROPERTY);
        if (broker != null && !broker.trim().isEmpty()) {
            return broker.trim();
        }
        return "tcp://" + URI.create(resolve(mqttServer)).getHost() + ":1883";
    }

    /**
     * 服务器列表
     */
    public static final List<Server> servers = new ArrayList<>(5);

    static {
        // Index order matters: 0 Europe, 1 Asia, 2 North America, 3 South America, 4 Hong Kong.
        // Any lookup by position depends on it.
        servers.add(new Server("https://europe.watchserver.example:8093",//欧洲
                "https://europe.watchserver.example:8082",
                "https://europe.watchserver.example:9093",
                "tcp://203.0.113.1:1883",R.string.server_europeafrika));
        servers.add(new Server("https://asia.watchserver.example:8093",//亚洲
                "https://asia.watchserver.example:8082",
                "https://asia.watchserver.example:9093",
                "tcp://203.0.113.2:1883",R.string.server_asiaoceania));
        servers.add(new Server("https://northam.watchserver.example:8093",//北美
                "https://northam.watchserver.example:8082",
                "https://northam.watchserver.example:9093",
                "tcp://203.0.113.3:1883",R.string.server_northamerica));
        servers.add(new Server("https://southam.watchserver.example:8093",//南美
                "https://southam.watchserver.example:8082",
                "https://southam.watchserver.example:9093",
                "tcp://203.0.113.4:1883",R.string.server_southamerica));
        servers.add(new Server("https://hk.watchserver.example:8093",//香港服务器
                "https://hk.watchserver.example:8082",
                "https://hk.watchserver.example:9093",
                "tcp://203.0.113.5:1883", R.string.server_hongkang));
    }

    /**
     * 获取深圳服务器
     */
    public static Server getSzServer() {
        // A new instance on every call. It is never added to servers, so list lookups never return
        // it.
        return new Server("https://sz.watchserver.example:8093", //深圳
                "https://sz.watchserver.example:8098",
                "https://sz.watchserver.example:8087", "tcp://sz.watchserver.example:1883", R.string.lr_ip_sz);
    }

    /**
     * 服务器实体类
     */
    public static class Server {
        public String baseUrl;//服务器地址
        public String collectionUrl;//服务器地址
        /**
         * Holds a string resource id, not display text, so resolve it through Resources before
         * showing it.
         */
        public int name;//服务器名称R.string
        public String bindUrl;//与智能设备绑定的地址
        public String mqttServer;

        /**
         * The bind address is the third argument even though the field is declared after name.
         * Entries above pass :8093 as baseUrl, :8082 as collectionUrl and :9093 as bindUrl.
         */
        public Server(String baseUrl, String collectionUrl, String bindUrl, String mqttserver, int name) {
            this.baseUrl = baseUrl;
            this.collectionUrl = collectionUrl;
            this.name = name;
            this.bindUrl = bindUrl;
            this.mqttServer = mqttserver;
        }

        @Override
        public String toString() {
            return "Server{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", collectionUrl='" + collectionUrl + '\'' +
                    ", name=" + name +
                    ",bindUrl='" + bindUrl + '\'' +
                    ",mqttServer='" + mqttServer + '\'' +
                    '}';
        }
    }

}
