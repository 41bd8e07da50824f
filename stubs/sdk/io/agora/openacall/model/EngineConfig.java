// Replacement for the voice-call glue's EngineConfig (outside code no registry serves): the uid
// and the channel currently joined.
package io.agora.openacall.model;

public class EngineConfig {

    public int mUid;
    public String mChannel;
}
