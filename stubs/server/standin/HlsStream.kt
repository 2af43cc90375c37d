// Part of the stand-in server: HLS as the huangguo and huangdou sites serve it, computed from a
// stream's name and length. A master playlist with two variants, AES-128 media playlists of 10 s
// segments, the segments (MPEG-TS packets, AES-128-CBC encrypted with the stream's key and the
// segment's sequence number as IV) and the 16-byte keys.
package standin

import com.sun.net.httpserver.HttpExchange
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object HlsStream {
    private val variants = mapOf(480 to 800_000, 720 to 2_400_000)
    private val segmentFile = Regex("seg(\\d+)\\.ts")

    /** A stream's AES-128 key: taken from its name, so every answer about it agrees. */
    fun key(stream: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest("key:$stream".toByteArray()).copyOf(16)

    /**
     * Answers /hls/<stream>/index.m3u8 (master), /hls/<stream>/<height>/index.m3u8 (media),
     * /hls/<stream>/<height>/seg<i>.ts and, when [serveKeys], /keys/<stream>.key, for the streams
     * that [seconds] knows the length of. False when the path is none of these.
     */
    fun answer(exchange: HttpExchange, seconds: (String) -> Int?, serveKeys: Boolean): Boolean {
        val path = exchange.requestURI.path
        if (serveKeys && path.startsWith("/keys/") && path.endsWith(".key")) {
            val stream = path.removePrefix("/keys/").removeSuffix(".key")
            seconds(stream) ?: return false
            exchange.reply(200, key(stream))
            return true
        }
        if (!path.startsWith("/hls/")) return false
        val parts = path.removePrefix("/hls/").split('/')
        val height = parts.getOrNull(parts.size - 2)?.toIntOrNull()?.takeIf { it in variants }
        val stream = parts.dropLast(if (height == null) 1 else 2).joinToString("/")
        val total = seconds(stream) ?: return false
        val lengths = (0 until (total + 9) / 10).map { minOf(10, total - it * 10) }
        val segment = segmentFile.matchEntire(parts.last())?.groupValues?.get(1)?.toInt()
        when {
            parts.last() == "index.m3u8" && height == null -> exchange.reply(200, master(), PLAYLIST)
            parts.last() == "index.m3u8" -> exchange.reply(200, media(lengths, "/keys/$stream.key"), PLAYLIST)
            height != null && segment != null && segment < lengths.size ->
                exchange.reply(200, segment(stream, segment), "video/mp2t")
            else -> return false
        }
        return true
    }

    private fun master(): String = "#EXTM3U\n" + variants.entries.joinToString("") { (height, bandwidth) ->
        "#EXT-X-STREAM-INF:BANDWIDTH=$bandwidth,RESOLUTION=${height * 16 / 9}x$height\n$height/index.m3u8\n"
    }

    private fun media(lengths: List<Int>, keyUri: String): String = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n")
        append("#EXT-X-KEY:METHOD=AES-128,URI=\"$keyUri\"\n")
        lengths.forEachIndexed { index, length -> append("#EXTINF:$length.000,\nseg$index.ts\n") }
        append("#EXT-X-ENDLIST\n")
    }

    private fun segment(stream: String, index: Int): ByteArray {
        // Two 188-byte transport packets: sync byte, then the segment number as payload.
        val packets = ByteArray(376) { if (it % 188 == 0) 0x47 else index.toByte() }
        val iv = ByteBuffer.allocate(16).putInt(12, index).array()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key(stream), "AES"), IvParameterSpec(iv))
        return cipher.doFinal(packets)
    }

    private const val PLAYLIST = "application/vnd.apple.mpegurl"
}
