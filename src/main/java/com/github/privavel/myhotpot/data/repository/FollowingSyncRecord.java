/*
 * Holds one followed drama as a sync record and converts it to and from kotlinx.serialization
 * formats. The nested serializer describes eight elements by index. deserialize reads elements in
 * whatever order the decoder yields them, sets one bit per element in a seen mask, and passes that
 * mask to the mask-taking constructor. That constructor rejects missing required fields and sets
 * absent optional ones to null. serialize writes the elements back in index order and leaves out
 * null optional ones unless the encoder asks for defaults. Companion exposes the single serializer
 * instance.
 */
package com.github.privavel.myhotpot.data.repository;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.UnknownFieldException;

public final class FollowingSyncRecord {
    public static final Companion Companion = new Companion();
    public final String dramaId;
    public final String title;
    public final String coverUrl;
    public final String status;
    public final Integer knownEpisodes;
    public final boolean saved;
    public final boolean completed;
    public final long updatedAt;

    /**
     * Used by deserialize: bit 1<<i of seen is set when element i was read. 235 = 1+2+8+32+64+128,
     * which covers dramaId, title, status, saved, completed and updatedAt. Bit 4 (coverUrl) and
     * bit 16 (knownEpisodes) are optional.
     */
    public FollowingSyncRecord(int seen, String dramaId, String title, String coverUrl, String status, Integer knownEpisodes, boolean saved, boolean completed, long updatedAt) {
        // 235 is the bit mask of the required fields
        if (235 != (seen & 235)) {
            // This call always throws, listing the missing elements. The throw null after it only
            // ends the branch so the final fields are never left unassigned.
            PluginExceptionsKt.throwMissingFieldException(seen, 235, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.dramaId = dramaId;
        this.title = title;
        // An absent optional element becomes null whatever argument was passed. Example: seen =
        // 235 gives coverUrl = null.
        if ((seen & 4) == 0) {
            this.coverUrl = null;
        } else {
            this.coverUrl = coverUrl;
        }
        this.status = status;
        if ((seen & 16) == 0) {
            this.knownEpisodes = null;
        } else {
            this.knownEpisodes = knownEpisodes;
        }
        this.saved = saved;
        this.completed = completed;
        this.updatedAt = updatedAt;
    }

    /**
     * Direct constructor for app code; it does no mask checks, and coverUrl and knownEpisodes may
     * be null.
     */
    public FollowingSyncRecord(String dramaId, String title, String coverUrl, String status, Integer knownEpisodes, boolean saved, boolean completed, long updatedAt) {
        this.dramaId = dramaId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.status = status;
        this.knownEpisodes = knownEpisodes;
        this.saved = saved;
        this.completed = completed;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FollowingSyncRecord)) {
            return false;
        }
        FollowingSyncRecord record = (FollowingSyncRecord) other;
        if (!Intrinsics.areEqual(dramaId, record.dramaId)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, record.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(coverUrl, record.coverUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(status, record.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(knownEpisodes, record.knownEpisodes)) {
            return false;
        }
        if (saved != record.saved) {
            return false;
        }
        if (completed != record.completed) {
            return false;
        }
        return updatedAt == record.updatedAt;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the same fields that equals
        // compares, so equal records hash alike. Null coverUrl or knownEpisodes contributes 0.
        int result = (this.dramaId.hashCode() * 31 + title.hashCode()) * 31;
        String coverUrl = this.coverUrl;
        result = ((result + (coverUrl == null ? 0 : coverUrl.hashCode())) * 31 + status.hashCode()) * 31;
        Integer knownEpisodes = this.knownEpisodes;
        result = (((result + (knownEpisodes != null ? knownEpisodes.hashCode() : 0)) * 31 + Boolean.hashCode(saved)) * 31 + Boolean.hashCode(completed)) * 31;
        return Long.hashCode(updatedAt) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("FollowingSyncRecord(dramaId=").append(dramaId).append(", title=").append(title).append(", coverUrl=");
        builder.append(coverUrl).append(", status=").append(status).append(", knownEpisodes=");
        return builder.append(knownEpisodes).append(", saved=").append(saved).append(", completed=").append(completed).append(", updatedAt=")
                .append(updatedAt).append(")").toString();
    }

    /**
     * Stateless singleton serializer. The element indices in its descriptor are the bit positions
     * that deserialize records in seen.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        private $serializer() {
        }

        static {
            // Element order fixes each field's index. The true flag marks coverUrl and
            // knownEpisodes as optional, which lets a decoder skip them.
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.github.privavel.myhotpot.data.repository.FollowingSyncRecord", INSTANCE, 8);
            serialDesc.addElement("dramaId", false);
            serialDesc.addElement("title", false);
            serialDesc.addElement("coverUrl", true);
            serialDesc.addElement("status", false);
            serialDesc.addElement("knownEpisodes", true);
            serialDesc.addElement("saved", false);
            serialDesc.addElement("completed", false);
            serialDesc.addElement("updatedAt", false);
            descriptor = serialDesc;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer[] serializers = new KSerializer[8];
            serializers[0] = stringSerializer;
            serializers[1] = stringSerializer;
            serializers[2] = BuiltinSerializersKt.getNullable(stringSerializer);
            serializers[3] = stringSerializer;
            serializers[4] = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
            serializers[5] = BooleanSerializer.INSTANCE;
            serializers[6] = BooleanSerializer.INSTANCE;
            serializers[7] = LongSerializer.INSTANCE;
            return serializers;
        }

        @Override
        public final FollowingSyncRecord deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            long updatedAt = 0;
            Integer knownEpisodes = null;
            String dramaId = null;
            String title = null;
            String coverUrl = null;
            String status = null;
            boolean completed = false;
            int seen = 0;
            boolean reading = true;
            boolean saved = false;
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        continue;
                    case 0:
                        dramaId = input.decodeStringElement(serialDescriptor, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        title = input.decodeStringElement(serialDescriptor, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        // The current value is passed as the previous value for the element, as
                        // the decoder API expects.
                        coverUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, coverUrl);
                        seen |= 4;
                        continue;
                    case 3:
                        status = input.decodeStringElement(serialDescriptor, 3);
                        seen |= 8;
                        continue;
                    case 4:
                        knownEpisodes = (Integer) input.decodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, knownEpisodes);
                        seen |= 16;
                        continue;
                    case 5:
                        saved = input.decodeBooleanElement(serialDescriptor, 5);
                        seen |= 32;
                        continue;
                    case 6:
                        completed = input.decodeBooleanElement(serialDescriptor, 6);
                        seen |= 64;
                        continue;
                    case 7:
                        updatedAt = input.decodeLongElement(serialDescriptor, 7);
                        seen |= 128;
                        continue;
                    default:
                        // An index outside 0..7 from the decoder aborts decoding.
                        throw new UnknownFieldException(index);
                }
            }
            // The structure is closed before the record is built, so a failed mask check happens
            // after all input is consumed.
            input.endStructure(serialDescriptor);
            return new FollowingSyncRecord(seen, dramaId, title, coverUrl, status, knownEpisodes, saved, completed, updatedAt);
        }

        /**
         * Required elements are always written. coverUrl and knownEpisodes are written when
         * non-null or when the encoder's settings ask for default values. An omitted element
         * decodes back to null, so round-trips keep the value.
         */
        public final void serialize(Encoder encoder, FollowingSyncRecord value) {
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            Integer knownEpisodes = value.knownEpisodes;
            String coverUrl = value.coverUrl;
            output.encodeStringElement(serialDesc, 0, value.dramaId);
            output.encodeStringElement(serialDesc, 1, value.title);
            // Optional fields are written only when set or when defaults are requested
            if (output.shouldEncodeElementDefault(serialDesc, 2) || coverUrl != null) {
                output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, coverUrl);
            }
            output.encodeStringElement(serialDesc, 3, value.status);
            if (output.shouldEncodeElementDefault(serialDesc, 4) || knownEpisodes != null) {
                output.encodeNullableSerializableElement(serialDesc, 4, IntSerializer.INSTANCE, knownEpisodes);
            }
            output.encodeBooleanElement(serialDesc, 5, value.saved);
            output.encodeBooleanElement(serialDesc, 6, value.completed);
            output.encodeLongElement(serialDesc, 7, value.updatedAt);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (FollowingSyncRecord) value);
        }
    }

    public static final class Companion {
        /**
         * Returns the shared serializer so callers can pass it to a format's encode and decode
         * calls.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
