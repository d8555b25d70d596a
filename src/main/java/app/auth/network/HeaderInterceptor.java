package app.auth.network;

import java.io.IOException;

import u1913.u3866;
import u1913.u3dea;
import u1913.u3f4f;

/**
 * HeaderInterceptor used to add headers for requests
 */
public class HeaderInterceptor implements u3dea {

    public String bundleId;
    public String appVersion;
    public String userAgent;

    public HeaderInterceptor(String bundleId, String appVersion, String userAgent) {
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.userAgent = userAgent;
    }

    @Override
    public u3f4f ߩ(u3dea.u7e9 chain) throws IOException {

        u1913.u419c.u1913.u3e41_2 realChain=(u1913.u419c.u1913.u3e41_2)chain;
        u3866 originalRequest = realChain.㳔;

        // Copies the outgoing request and attaches bundle, version, content type, accepted
        // encodings and user agent to every request through this chain.
        u3866.u7e9 builder = new u3866.u7e9(originalRequest);
        builder.ߩ("X-Bundle-ID", this.bundleId);
        builder.ߩ("X-App-Version", this.appVersion);
        builder.ߩ("Content-Type", "application/json");
        // The three encodings listed are the ones DecompressInterceptor decodes.
        builder.ߩ("Accept-Encoding", "gzip, deflate, br");
        builder.ߩ("User-Agent", userAgent);

       return realChain.㩑(builder.䇯());

    }
}
