package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_init_login_req extends Message<qd_init_login_req, qd_init_login_req.Builder> {
    public static final ProtoAdapter<qd_init_login_req> ADAPTER = new ProtoAdapter_qd_init_login_req();

    private static final long serialVersionUID = 0L;

    public final String client_ram;

    public qd_init_login_req(String client_ram, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.client_ram = client_ram;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.client_ram = client_ram;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (client_ram != null) builder.append(", client_ram=").append(client_ram);
        return builder.replace(0, 2, "qd_init_login_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_init_login_req, Builder> {
        public String client_ram;

        public Builder() {
        }

        public Builder client_ram(String client_ram) {
            this.client_ram = client_ram;
            return this;
        }

        @Override
        public qd_init_login_req build() {
            return new qd_init_login_req(client_ram, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_init_login_req extends ProtoAdapter<qd_init_login_req> {
        ProtoAdapter_qd_init_login_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_init_login_req.class);
        }

        @Override
        public int encodedSize(qd_init_login_req value) {
            return (value.client_ram != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.client_ram) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_init_login_req value) throws IOException {
            if (value.client_ram != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.client_ram);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_init_login_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.client_ram(ProtoAdapter.STRING.decode(reader)); break;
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
