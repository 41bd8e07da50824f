package campus.protocol.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class qd_login_req extends Message<qd_login_req, qd_login_req.Builder> {
    public static final ProtoAdapter<qd_login_req> ADAPTER = new ProtoAdapter_qd_login_req();

    private static final long serialVersionUID = 0L;

    public final String jid;

    public final String auth;

    public final String device_id;

    public final String app_channel;

    public final Integer network_type;

    public final String brand;

    public final String os_type;

    public final String layout_ver;

    public final Boolean auto_login;

    public final String model;

    public qd_login_req(String jid, String auth, String device_id, String app_channel, Integer network_type, String brand, String os_type, String layout_ver, Boolean auto_login, String model, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.jid = jid;
        this.auth = auth;
        this.device_id = device_id;
        this.app_channel = app_channel;
        this.network_type = network_type;
        this.brand = brand;
        this.os_type = os_type;
        this.layout_ver = layout_ver;
        this.auto_login = auto_login;
        this.model = model;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.jid = jid;
        builder.auth = auth;
        builder.device_id = device_id;
        builder.app_channel = app_channel;
        builder.network_type = network_type;
        builder.brand = brand;
        builder.os_type = os_type;
        builder.layout_ver = layout_ver;
        builder.auto_login = auto_login;
        builder.model = model;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (jid != null) builder.append(", jid=").append(jid);
        if (auth != null) builder.append(", auth=").append(auth);
        if (device_id != null) builder.append(", device_id=").append(device_id);
        if (app_channel != null) builder.append(", app_channel=").append(app_channel);
        if (network_type != null) builder.append(", network_type=").append(network_type);
        if (brand != null) builder.append(", brand=").append(brand);
        if (os_type != null) builder.append(", os_type=").append(os_type);
        if (layout_ver != null) builder.append(", layout_ver=").append(layout_ver);
        if (auto_login != null) builder.append(", auto_login=").append(auto_login);
        if (model != null) builder.append(", model=").append(model);
        return builder.replace(0, 2, "qd_login_req{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<qd_login_req, Builder> {
        public String jid;

        public String auth;

        public String device_id;

        public String app_channel;

        public Integer network_type;

        public String brand;

        public String os_type;

        public String layout_ver;

        public Boolean auto_login;

        public String model;

        public Builder() {
        }

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public Builder auth(String auth) {
            this.auth = auth;
            return this;
        }

        public Builder device_id(String device_id) {
            this.device_id = device_id;
            return this;
        }

        public Builder app_channel(String app_channel) {
            this.app_channel = app_channel;
            return this;
        }

        public Builder network_type(Integer network_type) {
            this.network_type = network_type;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder os_type(String os_type) {
            this.os_type = os_type;
            return this;
        }

        public Builder layout_ver(String layout_ver) {
            this.layout_ver = layout_ver;
            return this;
        }

        public Builder auto_login(Boolean auto_login) {
            this.auto_login = auto_login;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        @Override
        public qd_login_req build() {
            return new qd_login_req(jid, auth, device_id, app_channel, network_type, brand, os_type, layout_ver, auto_login, model, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_qd_login_req extends ProtoAdapter<qd_login_req> {
        ProtoAdapter_qd_login_req() {
            super(FieldEncoding.LENGTH_DELIMITED, qd_login_req.class);
        }

        @Override
        public int encodedSize(qd_login_req value) {
            return (value.jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.jid) : 0)
                    + (value.auth != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.auth) : 0)
                    + (value.device_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.device_id) : 0)
                    + (value.app_channel != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.app_channel) : 0)
                    + (value.network_type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(5, value.network_type) : 0)
                    + (value.brand != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.brand) : 0)
                    + (value.os_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.os_type) : 0)
                    + (value.layout_ver != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.layout_ver) : 0)
                    + (value.auto_login != null ? ProtoAdapter.BOOL.encodedSizeWithTag(9, value.auto_login) : 0)
                    + (value.model != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.model) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, qd_login_req value) throws IOException {
            if (value.jid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.jid);
            if (value.auth != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.auth);
            if (value.device_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.device_id);
            if (value.app_channel != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_channel);
            if (value.network_type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.network_type);
            if (value.brand != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.brand);
            if (value.os_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.os_type);
            if (value.layout_ver != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.layout_ver);
            if (value.auto_login != null) ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.auto_login);
            if (value.model != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.model);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public qd_login_req decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.jid(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.auth(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.device_id(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.app_channel(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.network_type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 6: builder.brand(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.os_type(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: builder.layout_ver(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.auto_login(ProtoAdapter.BOOL.decode(reader)); break;
                    case 10: builder.model(ProtoAdapter.STRING.decode(reader)); break;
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
