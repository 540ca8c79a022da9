package otp.engine.core.impl;

/** Marker for the engine's service classes (OtpEngine, DigipassProtocol). */
public interface DigipassService {
}
