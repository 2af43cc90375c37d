// Stand-in for okio's ByteString.Companion.decodeBase64: hands on to it.
package unnamed;

import okio.ByteString;

public final class Base64Codec {
    private Base64Codec() {
    }

    public static ByteString decodeBase64(String text) {
        return ByteString.decodeBase64(text);
    }
}
