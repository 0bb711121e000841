package renrolia.http.renrolia;

import com.renrolia.mobbsign.repackage.ApiClient;

/**
 * The HTTP client of the license client and the timestamp requests: ApiClient's shared OkHttp
 * client under this name, so both names give the same instance.
 */
public class MobbRestClient extends ApiClient {

    /**
     * Private, so instances come only from getInstance.
     */
    private MobbRestClient(int connectTimeout, int writeTimeout, int readTimeout, boolean retryOnFailure) {
        super(connectTimeout, writeTimeout, readTimeout, retryOnFailure);
    }

    /**
     * Makes the shared instance a MobbRestClient, then lets ApiClient apply the timeouts.
     */
    public static MobbRestClient getInstance(int connectTimeout, int writeTimeout, int readTimeout, boolean retryOnFailure) {
        // A shared instance that is a plain ApiClient, or none at all, is replaced. An existing
        // MobbRestClient is kept, so the timeouts given here do not build a new one.
        if (!(instance instanceof MobbRestClient)) {
            instance = new MobbRestClient(connectTimeout, writeTimeout, readTimeout, retryOnFailure);
        }
        return (MobbRestClient) ApiClient.getInstance(connectTimeout, writeTimeout, readTimeout, retryOnFailure);
    }
}
