package otp.engine.core.impl.model;

/** Marker shared by the engine classes; no constant is referenced by name. */
public interface ProtocolConstants {
}
