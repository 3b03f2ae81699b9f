// Stand-in for the People API client com.google.api.services.people.v1.PeopleService: builds
// people().get(resourceName).setPersonFields(fields) and sends it to people.googleapis.com with the
// credential's token. Without network or token it throws IOException, as the real client does.
package com.google.api.services.people.v1;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PeopleService {
    public static final String DEFAULT_ROOT_URL = "https://people.googleapis.com/";

    private final HttpTransport transport;
    private final GsonFactory jsonFactory;
    private final GoogleAccountCredential credential;
    private final String applicationName;

    PeopleService(Builder builder) {
        this.transport = builder.transport;
        this.jsonFactory = builder.jsonFactory;
        this.credential = builder.credential;
        this.applicationName = builder.applicationName;
    }

    public People people() {
        return new People();
    }

    public final class People {
        public Get get(String resourceName) {
            return new Get(resourceName);
        }

        public final class Get {
            private final String resourceName;
            private String personFields;

            Get(String resourceName) {
                this.resourceName = resourceName;
            }

            public Get setPersonFields(String personFields) {
                this.personFields = personFields;
                return this;
            }

            public Person execute() throws IOException {
                String url = DEFAULT_ROOT_URL + "v1/" + this.resourceName;
                if (this.personFields != null) {
                    url += "?personFields=" + URLEncoder.encode(this.personFields, "UTF-8");
                }
                Map<String, String> headers = new HashMap<>();
                // The token is fetched on every execute and a 401 reply is not retried, unlike the
                // real client, whose GoogleAccountCredential clears the token and retries once.
                headers.put("Authorization", "Bearer " + credential.getToken());
                if (applicationName != null) {
                    headers.put("User-Agent", applicationName);
                }
                // A reply other than 2xx comes out as a plain IOException with the status and
                // body, whereas the real client throws GoogleJsonResponseException.
                return jsonFactory.fromString(transport.get(url, headers), Person.class);
            }
        }
    }

    public static final class Builder {
        final HttpTransport transport;
        final GsonFactory jsonFactory;
        final GoogleAccountCredential credential;
        String applicationName;

        public Builder(HttpTransport transport, GsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        public Builder setApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public PeopleService build() {
            return new PeopleService(this);
        }
    }
}
