/*
 * Stand-in for the timestamp authority (RFC 3161 TSA) that the SDK posts its application/timestamp-query to
 * (repackage/SignatureHandler.requestTimestamp; URL, user and password from addTimestampServer). It listens only on
 * 127.0.0.1, on a free port, and is started by the tests or the start command. It answers with a real
 * TimeStampResponse signed by an RSA 2048 key made at start, under a self-issued TSA certificate; when it was given a
 * user and password it refuses (401) any request without that Basic authentication.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class TimestampAuthorityStandIn {

    private final String authorization;
    private final X509Certificate certificate;
    private final TimeStampResponseGenerator responseGenerator;
    private HttpServer server;
    private long serial;

    public TimestampAuthorityStandIn() throws Exception {
        this(null, null);
    }

    public TimestampAuthorityStandIn(String username, String password) throws Exception {
        this.authorization = username == null || password == null ? null : "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        KeyPair keyPair = generateKeyPair();
        this.certificate = selfIssued(keyPair, "CN=Timestamp authority stand-in",
                new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.getPrivate(), certificate),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("2.999.1"));
        // Sent in a token only when the request asks for it (certReq).
        tokenGenerator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        this.responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
    }

    static KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * A certificate for keyPair issued by itself, valid from a day ago for a year, with the given extension.
     */
    static X509Certificate selfIssued(KeyPair keyPair, String name, Extension extension) throws Exception {
        long now = System.currentTimeMillis();
        X500Name subject = new X500Name(name);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 86400000L),
                new Date(now + 365 * 86400000L), subject, keyPair.getPublic());
        builder.addExtension(extension);
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    public synchronized TimeStampResponse respond(TimeStampRequest request) throws Exception {
        serial++;
        return responseGenerator.generate(request, BigInteger.valueOf(serial), new Date());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int status = 200;
        byte[] answer = new byte[0];
        if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tsa\"");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            try {
                answer = respond(new TimeStampRequest(body)).getEncoded();
                exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            } catch (Exception e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
