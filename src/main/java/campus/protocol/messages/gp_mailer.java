package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class gp_mailer extends Message<gp_mailer, gp_mailer.Builder> {
    public static final ProtoAdapter<gp_mailer> ADAPTER = new ProtoAdapter_gp_mailer();

    private static final long serialVersionUID = 0L;

    public final Long mailer_serial;

    public final Integer mailer_type;

    public final String app_id;

    public final String sender_jid;

    public final gp_request request;

    public final gp_response response;

    public gp_mailer(Long mailer_serial, Integer mailer_type, String app_id, String sender_jid, gp_request request, gp_response response, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.mailer_serial = mailer_serial;
        this.mailer_type = mailer_type;
        this.app_id = app_id;
        this.sender_jid = sender_jid;
        this.request = request;
        this.response = response;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.mailer_serial = mailer_serial;
        builder.mailer_type = mailer_type;
        builder.app_id = app_id;
        builder.sender_jid = sender_jid;
        builder.request = request;
        builder.response = response;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (mailer_serial != null) builder.append(", mailer_serial=").append(mailer_serial);
        if (mailer_type != null) builder.append(", mailer_type=").append(mailer_type);
        if (app_id != null) builder.append(", app_id=").append(app_id);
        if (sender_jid != null) builder.append(", sender_jid=").append(sender_jid);
        if (request != null) builder.append(", request=").append(request);
        if (response != null) builder.append(", response=").append(response);
        return builder.replace(0, 2, "gp_mailer{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<gp_mailer, Builder> {
        public Long mailer_serial;

        public Integer mailer_type;

        public String app_id;

        public String sender_jid;

        public gp_request request;

        public gp_response response;

        public Builder() {
        }

        public Builder mailer_serial(Long mailer_serial) {
            this.mailer_serial = mailer_serial;
            return this;
        }

        public Builder mailer_type(Integer mailer_type) {
            this.mailer_type = mailer_type;
            return this;
        }

        public Builder app_id(String app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder sender_jid(String sender_jid) {
            this.sender_jid = sender_jid;
            return this;
        }

        public Builder request(gp_request request) {
            this.request = request;
            return this;
        }

        public Builder response(gp_response response) {
            this.response = response;
            return this;
        }

        @Override
        public gp_mailer build() {
            return new gp_mailer(mailer_serial, mailer_type, app_id, sender_jid, request, response, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_gp_mailer extends ProtoAdapter<gp_mailer> {
        ProtoAdapter_gp_mailer() {
            super(FieldEncoding.LENGTH_DELIMITED, gp_mailer.class);
        }

        @Override
        public int encodedSize(gp_mailer value) {
            return (value.mailer_serial != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.mailer_serial) : 0)
                    + (value.mailer_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.mailer_type) : 0)
                    + (value.app_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.app_id) : 0)
                    + (value.sender_jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.sender_jid) : 0)
                    + (value.request != null ? gp_request.ADAPTER.encodedSizeWithTag(5, value.request) : 0)
                    + (value.response != null ? gp_response.ADAPTER.encodedSizeWithTag(6, value.response) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, gp_mailer value) throws IOException {
            if (value.mailer_serial != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.mailer_serial);
            if (value.mailer_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.mailer_type);
            if (value.app_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.app_id);
            if (value.sender_jid != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sender_jid);
            if (value.request != null) gp_request.ADAPTER.encodeWithTag(writer, 5, value.request);
            if (value.response != null) gp_response.ADAPTER.encodeWithTag(writer, 6, value.response);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public gp_mailer decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.mailer_serial(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.mailer_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.app_id(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.sender_jid(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.request(gp_request.ADAPTER.decode(reader)); break;
                    case 6: builder.response(gp_response.ADAPTER.decode(reader)); break;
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
