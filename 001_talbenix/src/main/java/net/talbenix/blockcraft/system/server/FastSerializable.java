/*
 * Lets a type read and write its own state directly on object streams, as a counterpart of
 * Serializable.
 */
package net.talbenix.blockcraft.system.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SerializableライクなinterfaceでObjectInputOutputStreamのreadObjectとwriteObjectを使わないようにするもの
 * @see java.io.Serializable
 */
public interface FastSerializable {
	void read(ObjectInputStream ois) throws IOException;
	void write(ObjectOutputStream oos) throws IOException;
}
