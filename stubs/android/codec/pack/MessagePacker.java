// Stands in for the MessagePack packer the area quality code imports as codec.pack.MessagePacker
// (not served by any registry under that name); it writes with the real msgpack-core.
package codec.pack;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;
import java.util.Map;

public class MessagePacker {

    /**
     * Packs the maps as one MessagePack array of maps; keys and values are written as strings
     * (null as nil).
     */
    public byte[] pack(Map<String, Object>[] maps) throws IOException {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        try {
            packer.packArrayHeader(maps.length);
            for (Map<String, Object> map : maps) {
                packer.packMapHeader(map.size());
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    packer.packString(entry.getKey());
                    if (entry.getValue() == null) {
                        packer.packNil();
                    } else {
                        packer.packString(String.valueOf(entry.getValue()));
                    }
                }
            }
            return packer.toByteArray();
        } finally {
            packer.close();
        }
    }
}
