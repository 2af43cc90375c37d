/*
 * Holds one playback-history entry (chapter, position, completion, mode, deletion flag and update
 * time) and converts it to and from kotlinx.serialization formats. The nested serializer maps nine
 * elements to indices. deserialize records each element it reads as a bit in a seen mask, and the
 * mask-taking constructor uses that mask to reject missing required fields and default the
 * optional ones. durationMs defaults to null and deleted to false. serialize writes in index order
 * and omits optional elements that hold their defaults unless the encoder asks for defaults.
 * Companion exposes the single serializer instance.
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

public final class HistorySyncRecord {
    public static final Companion Companion = new Companion();
    public final String chapterId;
    public final int chapterNumber;
    public final boolean completed;
    public final String dramaId;
    public final boolean deleted;
    public final Long durationMs;
    public final String playbackMode;
    public final long positionMs;
    public final long updatedAt;

    /**
     * Used by deserialize: bit 1<<i of seen means element i was read. 367 = 1+2+4+8+32+64+256
     * covers chapterId, dramaId, chapterNumber, positionMs, completed, playbackMode and updatedAt.
     * Bit 16 (durationMs) and bit 128 (deleted) are optional.
     */
    public HistorySyncRecord(int seen, String chapterId, String dramaId, int chapterNumber, long positionMs, Long durationMs, boolean completed, String playbackMode, boolean deleted, long updatedAt) {
        // 367 is the bit mask of the required fields
        if (367 != (seen & 367)) {
            // This call always throws with the missing element names; the throw null keeps the
            // final fields definitely assigned.
            PluginExceptionsKt.throwMissingFieldException(seen, 367, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.chapterId = chapterId;
        this.dramaId = dramaId;
        this.chapterNumber = chapterNumber;
        this.positionMs = positionMs;
        // A missing durationMs becomes null. Example: seen = 367 gives durationMs null and deleted
        // false.
        if ((seen & 16) == 0) {
            this.durationMs = null;
        } else {
            this.durationMs = durationMs;
        }
        this.completed = completed;
        this.playbackMode = playbackMode;
        // A missing deleted flag defaults to false, the same value serialize omits, so a false
        // flag survives a round-trip.
        if ((seen & 128) == 0) {
            this.deleted = false;
        } else {
            this.deleted = deleted;
        }
        this.updatedAt = updatedAt;
    }

    /**
     * The parameter order differs from the field order: the numbers come first, then durationMs,
     * then the three strings, then the two flags. Positional callers must follow this order, and
     * no mask checks run.
     */
    public HistorySyncRecord(int chapterNumber, long positionMs, long updatedAt, Long durationMs, String chapterId, String dramaId, String playbackMode, boolean completed, boolean deleted) {
        this.chapterId = chapterId;
        this.dramaId = dramaId;
        this.chapterNumber = chapterNumber;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.completed = completed;
        this.playbackMode = playbackMode;
        this.deleted = deleted;
        this.updatedAt = updatedAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistorySyncRecord)) {
            return false;
        }
        HistorySyncRecord record = (HistorySyncRecord) other;
        if (!Intrinsics.areEqual(chapterId, record.chapterId)) {
            return false;
        }
        if (!Intrinsics.areEqual(dramaId, record.dramaId)) {
            return false;
        }
        if (chapterNumber != record.chapterNumber) {
            return false;
        }
        if (positionMs != record.positionMs) {
            return false;
        }
        if (!Intrinsics.areEqual(durationMs, record.durationMs)) {
            return false;
        }
        if (completed != record.completed) {
            return false;
        }
        if (!Intrinsics.areEqual(playbackMode, record.playbackMode)) {
            return false;
        }
        if (deleted != record.deleted) {
            return false;
        }
        return updatedAt == record.updatedAt;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the same set that equals uses.
        // chapterNumber is added as its own int value, and a null durationMs contributes 0.
        int result = (this.chapterId.hashCode() * 31 + dramaId.hashCode()) * 31;
        result = ((result + this.chapterNumber) * 31 + Long.hashCode(positionMs)) * 31;
        Long durationMs = this.durationMs;
        result = ((((result + (durationMs == null ? 0 : durationMs.hashCode())) * 31 + Boolean.hashCode(completed)) * 31 + playbackMode.hashCode()) * 31 + Boolean.hashCode(deleted)) * 31;
        return Long.hashCode(updatedAt) + result;
    }

    @Override
    public final String toString() {
        // Lists every field by name in declaration order.
        return new StringBuilder("HistorySyncRecord(chapterId=").append(chapterId).append(", dramaId=").append(dramaId).append(", chapterNumber=").append(chapterNumber)
                .append(", positionMs=").append(positionMs).append(", durationMs=").append(durationMs).append(", completed=").append(completed)
                .append(", playbackMode=").append(playbackMode).append(", deleted=").append(deleted).append(", updatedAt=").append(updatedAt)
                .append(")").toString();
    }

    /**
     * Stateless singleton. Its descriptor indices double as the bit positions in the seen mask.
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
            // Nine elements; the true flag marks durationMs and deleted as optional, so input may
            // leave them out.
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.github.privavel.myhotpot.data.repository.HistorySyncRecord", INSTANCE, 9);
            serialDesc.addElement("chapterId", false);
            serialDesc.addElement("dramaId", false);
            serialDesc.addElement("chapterNumber", false);
            serialDesc.addElement("positionMs", false);
            serialDesc.addElement("durationMs", true);
            serialDesc.addElement("completed", false);
            serialDesc.addElement("playbackMode", false);
            serialDesc.addElement("deleted", true);
            serialDesc.addElement("updatedAt", false);
            descriptor = serialDesc;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Array positions must match descriptor indices. Indices 6, 7 and 8 reuse the string,
            // boolean and long serializers already placed at 0, 5 and 3.
            KSerializer[] serializers = new KSerializer[9];
            serializers[0] = StringSerializer.INSTANCE;
            serializers[1] = StringSerializer.INSTANCE;
            serializers[2] = IntSerializer.INSTANCE;
            serializers[3] = LongSerializer.INSTANCE;
            serializers[4] = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            serializers[5] = BooleanSerializer.INSTANCE;
            serializers[6] = serializers[0];
            serializers[7] = serializers[5];
            serializers[8] = serializers[3];
            return serializers;
        }

        @Override
        public final HistorySyncRecord deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            Long durationMs = null;
            String chapterId = null;
            String dramaId = null;
            boolean completed = false;
            String playbackMode = null;
            boolean reading = true;
            boolean deleted = false;
            int chapterNumber = 0;
            long positionMs = 0;
            long updatedAt = 0;
            int seen = 0;
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        continue;
                    case 0:
                        chapterId = input.decodeStringElement(serialDescriptor, 0);
                        seen |= 1;
                        continue;
                    case 1:
                        dramaId = input.decodeStringElement(serialDescriptor, 1);
                        seen |= 2;
                        continue;
                    case 2:
                        chapterNumber = input.decodeIntElement(serialDescriptor, 2);
                        seen |= 4;
                        continue;
                    case 3:
                        positionMs = input.decodeLongElement(serialDescriptor, 3);
                        seen |= 8;
                        continue;
                    case 4:
                        // Passes the current value as the previous value for the element, as the
                        // decoder API expects.
                        durationMs = (Long) input.decodeNullableSerializableElement(serialDescriptor, 4, LongSerializer.INSTANCE, durationMs);
                        seen |= 16;
                        continue;
                    case 5:
                        completed = input.decodeBooleanElement(serialDescriptor, 5);
                        seen |= 32;
                        continue;
                    case 6:
                        playbackMode = input.decodeStringElement(serialDescriptor, 6);
                        seen |= 64;
                        continue;
                    case 7:
                        deleted = input.decodeBooleanElement(serialDescriptor, 7);
                        seen |= 128;
                        continue;
                    case 8:
                        updatedAt = input.decodeLongElement(serialDescriptor, 8);
                        seen |= 256;
                        continue;
                    default:
                        // Any index outside 0..8 aborts decoding.
                        throw new UnknownFieldException(index);
                }
            }
            // The structure is closed before construction, so validation runs on a fully read
            // object.
            input.endStructure(serialDescriptor);
            return new HistorySyncRecord(seen, chapterId, dramaId, chapterNumber, positionMs, durationMs, completed, playbackMode, deleted, updatedAt);
        }

        /**
         * Writes the required elements unconditionally and in index order. durationMs is written
         * when non-null and deleted when true, or either one when the encoder asks for defaults.
         */
        public final void serialize(Encoder encoder, HistorySyncRecord value) {
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            boolean deleted = value.deleted;
            Long durationMs = value.durationMs;
            output.encodeStringElement(serialDesc, 0, value.chapterId);
            output.encodeStringElement(serialDesc, 1, value.dramaId);
            output.encodeIntElement(serialDesc, 2, value.chapterNumber);
            output.encodeLongElement(serialDesc, 3, value.positionMs);
            // Optional fields are written only when set or when defaults are requested
            if (output.shouldEncodeElementDefault(serialDesc, 4) || durationMs != null) {
                output.encodeNullableSerializableElement(serialDesc, 4, LongSerializer.INSTANCE, durationMs);
            }
            output.encodeBooleanElement(serialDesc, 5, value.completed);
            output.encodeStringElement(serialDesc, 6, value.playbackMode);
            // A false deleted is skipped by default; decoding then restores it as false through
            // the mask.
            if (output.shouldEncodeElementDefault(serialDesc, 7) || deleted) {
                output.encodeBooleanElement(serialDesc, 7, deleted);
            }
            output.encodeLongElement(serialDesc, 8, value.updatedAt);
            output.endStructure(serialDesc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HistorySyncRecord) value);
        }
    }

    public static final class Companion {
        /**
         * Returns the shared serializer instance for use with a format's encode and decode calls.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
