// Stand-in for the sites that the app talks to: one HTTPS server on 127.0.0.1:443 that picks the
// site by the request's host name. It writes the hosts file and the trust store that the app's
// JVM is pointed at (pom.xml, robolectric.jvm.args), with a certificate for every site's names
// made when it starts. Used by the start command and the tests; never part of the app.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.conscrypt.Conscrypt

/** One site: the host names it answers for and how it answers a request. */
interface Site {
    val hosts: List<String>

    fun handle(exchange: HttpExchange)
}

object StandInServer {
    private const val RUNNING = "myhotpot.standin.running"
    private const val UNREACHABLE = "myhotpot.standin.unreachable"
    private const val PASSWORD = "stand-in"
    private val directory = File("target/stand-in")

    /** Every site that the stand-in serves. */
    val sites: List<Site> = listOf(
        HongguoSite, HuangguoSite, HuangdouSite, GitHubSite, GitHubGistSite, GiteeSite, WebDavSite,
        YaguoSite, MaoguoSite, FanguoSite, GuanguoSite, XingguoSite, HeguoSite, NiuguoSite, MaccmsSite,
    )

    /**
     * The hosts that the app can't reach, as on a filtered network or with the site down; requests
     * to them are dropped unanswered (a site's own onward fetches, such as the GitHub proxies', still
     * reach them). Kept in a system property, so that the copy of this object in each class loader
     * sees it.
     */
    fun setUnreachable(vararg hosts: String) {
        System.setProperty(UNREACHABLE, hosts.joinToString(","))
    }

    /** Starts the server once per JVM, whichever class loader asks. */
    @Synchronized
    fun start() {
        if (System.getProperties().containsKey(RUNNING)) return
        val hosts = sites.flatMap { it.hosts }.distinct()
        directory.mkdirs()
        File(directory, "hosts").writeText(hosts.joinToString("") { "127.0.0.1 $it\n" })
        val keyStore = makeCertificate(hosts)
        val keys = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, PASSWORD.toCharArray()) }
        // Conscrypt, as on the client side that Robolectric installs: the JDK's own TLS engine stalls
        // the handshake once Conscrypt heads the JVM's providers.
        val tls = SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(keys.keyManagers, null, null) }
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.executor = Executors.newCachedThreadPool { Thread(it, "stand-in").apply { isDaemon = true } }
        server.createContext("/") { exchange -> dispatch(exchange) }
        server.start()
        System.getProperties()[RUNNING] = true
    }

    private fun dispatch(exchange: HttpExchange) {
        exchange.use {
            val host = exchange.host()
            if (host in System.getProperty(UNREACHABLE, "").split(',')) return
            val site = sites.firstOrNull { host in it.hosts }
            try {
                if (site == null) exchange.reply(404, "no stand-in site for $host") else site.handle(exchange)
            } catch (failure: Exception) {
                exchange.reply(500, failure.toString())
            }
        }
    }

    /** A self-signed certificate for the hosts (keytool), trusted by the trust store beside it. */
    private fun makeCertificate(hosts: List<String>): KeyStore {
        val server = File(directory, "server.p12")
        val certificate = File(directory, "server.cer")
        val trust = File(directory, "trust.p12")
        listOf(server, certificate, trust).forEach { it.delete() }
        val names = hosts.joinToString(",") { "dns:$it" }
        keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
            "-dname", "CN=stand-in", "-ext", "SAN=$names", "-keystore", server.path, "-storetype", "PKCS12",
            "-storepass", PASSWORD, "-keypass", PASSWORD)
        keytool("-exportcert", "-alias", "stand-in", "-keystore", server.path, "-storepass", PASSWORD,
            "-file", certificate.path)
        keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", certificate.path,
            "-keystore", trust.path, "-storetype", "PKCS12", "-storepass", PASSWORD)
        return KeyStore.getInstance("PKCS12").apply {
            FileInputStream(server).use { load(it, PASSWORD.toCharArray()) }
        }
    }

    private fun keytool(vararg arguments: String) {
        val command = listOf(File(System.getProperty("java.home"), "bin/keytool").path) + arguments
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
    }
}
