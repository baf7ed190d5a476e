// Stand-in for the authorisation server client: grants service tokens to a signed-in session and builds the web addresses that carry them.
package com.dalralix.api.impl.connect;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AuthorizationClient {

    public enum AuthorizationServerResponseCode {
        SUCCESS(200), BAD_REQUEST(400), AUTHENTICATION_FAILED(401);

        private final int code;

        AuthorizationServerResponseCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static final AuthorizationClient INSTANCE = new AuthorizationClient();

    public static AuthorizationClient getInstance() {
        return INSTANCE;
    }

    /** A new image captcha of four random digits, under the id that an answer to it names. */
    public Map<String, BufferedImage> getImageCaptcha() throws IOException {
        String digits = String.format("%04d", new SecureRandom().nextInt(10000));
        return Collections.singletonMap(UUID.randomUUID().toString(), stubs.SimClient.captchaPicture(digits));
    }

    /** A token for the report pages of the session; refused when the session is incomplete. */
    public AuthorizationServerStsTokenResponse getReportSTSToken(String accountName, String sessionId, String ticket) {
        return grant("report", accountName, sessionId, ticket);
    }

    /** A token for the broker chat of the session; refused when the session is incomplete. */
    public AuthorizationServerStsTokenResponse getChatSTSToken(String accountName, String sessionId, String ticket) {
        return grant("chat", accountName, sessionId, ticket);
    }

    /** The report page address: base?report=KEY&token=TOKEN; empty without a base address. */
    public String getReportURL(String reportKey, String baseUrl, String stsToken) {
        return append(baseUrl, "report", reportKey, "token", stsToken);
    }

    public String getChatURL(String baseUrl, String stsToken) {
        return append(baseUrl, "token", stsToken);
    }

    /** The parameters come URL-encoded already and are passed on as they are. */
    public String getJCloudLinkageUrl(String parameters, String baseUrl, String stsToken, String theme, String language) {
        String url = append(baseUrl, "token", stsToken, "theme", theme, "lang", language);
        return url.isEmpty() ? url : url + "&params=" + parameters;
    }

    /**
     * The platform properties that the server keeps for the accounts: those of the file named by the system property
     * auth.properties (none without it). A session without account name, ticket or session id is refused.
     */
    public Properties getAllProperties(String accountName, String ticket, String sessionId) throws IOException {
        if (isBlank(accountName) || isBlank(ticket) || isBlank(sessionId)) {
            throw new IOException("Session not authorised (" + AuthorizationServerResponseCode.AUTHENTICATION_FAILED.getCode() + ")");
        }
        Properties properties = new Properties();
        String file = System.getProperty("auth.properties");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private AuthorizationServerStsTokenResponse grant(String purpose, String accountName, String sessionId, String ticket) {
        if (isBlank(accountName) || isBlank(sessionId) || isBlank(ticket)) {
            return new AuthorizationServerStsTokenResponse(AuthorizationServerResponseCode.AUTHENTICATION_FAILED, null);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(String.join("|", purpose, accountName, sessionId, ticket,
                    Long.toString(System.currentTimeMillis())).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(purpose).append('-');
            for (int i = 0; i < 16; i++) {
                token.append(String.format("%02x", hash[i]));
            }
            return new AuthorizationServerStsTokenResponse(AuthorizationServerResponseCode.SUCCESS, token.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String append(String baseUrl, String... namesAndValues) {
        if (isBlank(baseUrl)) {
            return "";
        }
        StringBuilder url = new StringBuilder(baseUrl.trim());
        char separator = baseUrl.indexOf('?') < 0 ? '?' : '&';
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                url.append(separator).append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
