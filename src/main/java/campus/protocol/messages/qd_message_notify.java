package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_message_notify extends Message<qd_message_notify, qd_message_notify.Builder> {
    public static final ProtoAdapter<qd_message_notify> ADAPTER = new ProtoAdapter_qd_message_notify();

    private static final long serialVersionUID = 0L;

    public final String refer_to;

    public qd_message_notify(String refer_to, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.refer_to = refer_to;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.refer_to = refer_to;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (refer_to != null) builder.append(", refer_to=").append(refer_to);
        return builder.replace(0, 2, "qd_message_notify{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_message_notify, Builder> {
        public String refer_to;

        public Builder() {
        }

        public Builder refer_to(String refer_to) {
            this.refer_to = refer_to;
            return this;
        }

        @Override
        public qd_message_notify build() {
            return new qd_message_notify(refer_to, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_message_notify extends ProtoAdapter<qd_message_notify> {
        ProtoAdapter_qd_message_notify() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_message_notify.class);
        }

        @Override
        public int encodedSize(qd_message_notify value) {
            return (value.refer_to != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.refer_to) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_message_notify value) throws IOException {
            if (value.refer_to != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.refer_to);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_message_notify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.refer_to(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
