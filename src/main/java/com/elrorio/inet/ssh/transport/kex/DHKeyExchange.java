/*
 * Runs one side of an SSH Diffie-Hellman key exchange over a fixed group with generator 2, either
 * as client through runClient or as server through runServer. Both paths generate a fresh key pair
 * from the shared parameter spec, trade public values through the transport as init and reply
 * messages, and derive the shared secret from the peer's value. They then hash the version
 * strings, both KEXINIT payloads, the host key, both public values and the secret into the
 * exchange hash. Instance fields carry this state from step to step, so each run method is
 * synchronized and reads what the earlier steps wrote.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ToggleState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Per-run state lives in instance fields that each run overwrites; sharedSecret and exchangeHash
 * stay readable by subclasses after a run.
 */
public class DHKeyExchange extends KeyExchange {
 public static final String ALGORITHM;
 private static final String keyPairAlgorithm;
 private static final String digestAlgorithm;
 private static final BigInteger generator;
 private static final BigInteger prime;
 /**
  * Built once from prime and generator at class load and shared by every instance for key
  * generation.
  */
 private static final DHParameterSpec paramSpec;
 private KeyPair keyPair = null;
 private BigInteger clientExchangeValue = null;
 private BigInteger serverExchangeValue = null;
 private byte[] serverHostKey = null;
 /**
  * Created once per instance, reset before each exchange hash and also passed to KeyCreator, so
  * key derivation uses this same object.
  */
 private final MessageDigest hashDigest;
 protected byte[] sharedSecret = null;
 protected byte[] exchangeHash = null;
 /**
  * Message classes resolved by name through loadClass, filled on first registration and then
  * shared by all instances.
  */
 static Class dhReplyClass;
 static Class dhInitClass;
 /**
  * Decoded constants by index: 0 and 1 are the init and reply class names, 2 and 3 are error
  * texts, 4 is a system property name, 5 is a charset name and 6 is the prime in hexadecimal.
  */
 private static final String[] strings;

 // Each constant is stored XOR-masked and decoded here at class load.
 static {
  // Holds seven values indexed as described on strings; the first three blocks below fill named
  // constants instead.
  String[] decoded = new String[7];
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   // The mask depends on the position modulo 5, so position 7 takes 7 % 5 = 2 and mask 45; since
   // XOR undoes itself, the same loop masks and unmasks.
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   // Interning lets equal constants share one String instance.
   String text = new String(copy).intern();
   int lengthCopy = length;
   keyPairAlgorithm = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   ALGORITHM = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   digestAlgorithm = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[0] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[1] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[2] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[3] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[4] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[5] = text;
  }
  {
   char[] chars = "".toCharArray();
   int length = chars.length;
   char[] copy = chars;
   for (int index = 0; (length = length) > index; index++) {
    char[] target = copy;
    int pos = index;
    char ch = target[pos];
    int mask;
    switch (index % 5) {
    case 0:
     mask = 24;
     break;
    case 1:
     mask = 20;
     break;
    case 2:
     mask = 45;
     break;
    case 3:
     mask = 37;
     break;
    default:
     mask = 112;
     break;
    }
    target[pos] = (char) (ch ^ mask);
   }
   String text = new String(copy).intern();
   int lengthCopy = length;
   decoded[6] = text;
  }
  strings = decoded;
  generator = BigInteger.valueOf(2L);
  // A string that does not parse as base 16 makes class initialization fail, so no instance can be
  // created.
  prime = new BigInteger(strings[6], 16);
  paramSpec = new DHParameterSpec(prime, generator);
 }

 /**
  * Throws KeyExchangeException when the digest algorithm is not available, then registers both DH
  * message types with the transport.
  */
 public DHKeyExchange(Transport transport) throws KeyExchangeException {
  super(ALGORITHM, transport);

  try {
   hashDigest = MessageDigest.getInstance(digestAlgorithm);
  } catch (Exception e) {
   throw new KeyExchangeException(e);
  }

  registerMessages();
 }

 /**
  * Resolves each message class at most once per class load and caches it in its static field; with
  * bypassChecks set, the cached field is passed on as it is.
  */
 private void registerMessages() {
  boolean bypass = KeyExchange.bypassChecks;
  Class replyClass = DHKeyExchange.dhReplyClass;
  if (!bypass) {
   if (replyClass == null) {
    replyClass = loadClass(strings[1]);
    DHKeyExchange.dhReplyClass = replyClass;
   } else {
    replyClass = DHKeyExchange.dhReplyClass;
   }
  }
  transport.registerMessage(SshMsgKexDhReply.TYPE, replyClass);
  Class initClass = DHKeyExchange.dhInitClass;
  if (!bypass) {
   if (initClass == null) {
    initClass = loadClass(strings[0]);
    DHKeyExchange.dhInitClass = initClass;
   } else {
    initClass = DHKeyExchange.dhInitClass;
   }
  }
  transport.registerMessage(SshMsgKexDhInit.TYPE, initClass);
 }

 /**
  * Client side: sends e, reads the reply, derives the secret from f, checks the host key and
  * builds the hash. The secret and serverHostKey must be set before computeExchangeHash, which
  * reads both. With verify false, the server's signature is not checked.
  */
 public synchronized KeyCreator runClient(boolean verify, KeyFormat format) throws IOException {
  boolean bypass = KeyExchange.bypassChecks;
  generateKeyPair();
  clientExchangeValue = ((DHPublicKey) keyPair.getPublic()).getY();

  SshMsgKexDhInit init = new SshMsgKexDhInit(clientExchangeValue);
  transport.sendMessage(init);

  Message message = transport.receiveMessage();
  // Checking the type first turns a wrong message into a KeyExchangeException instead of a
  // ClassCastException on the cast below.
  checkReplyMessage(message);
  SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
  serverExchangeValue = reply.getF();
  // Rejects an out-of-range f before it is used.
  computeSharedSecret(serverExchangeValue);
  serverHostKey = reply.getServerHostKey();
  // The host key is checked against the peer's address before any hash is computed.
  verifyHostKey();

  computeExchangeHash();
  // Confirms the server signed this exchange hash with the key it sent, both decoded through
  // format.
  if (verify) {
   format.verifySignature(format.getSignatureFrom(reply.getSignature()), exchangeHash,
     format.getKeyFrom(serverHostKey));
  }

  KeyCreator result = new KeyCreator(sharedSecret, exchangeHash, hashDigest);

  // Flips the static bypassChecks, which changes the branches that the next run in any instance
  // takes.
  if (ToggleState.enabled) {
   KeyExchange.bypassChecks = !bypass;
  }

  return result;
 }

 /**
  * Passes the remote socket address and the received key to the transport's verifier; a false
  * answer aborts the exchange with InvalidHostKeyException.
  */
 private void verifyHostKey() throws TransportException {
  if (!transport.getHostKeyVerifier().isValidKey(transport.getSocket().getInetAddress(), serverHostKey)) {
   throw new InvalidHostKeyException(strings[3]);
  }
 }

 /**
  * Server side: generates its own pair, waits for the client's init, derives the secret from e,
  * encodes its public host key with format, hashes, and signs the hash with the private key of
  * pair. The reply carries host key, f and signature.
  */
 public synchronized KeyCreator runServer(KeyPair pair, KeyFormat format) throws IOException {
  boolean bypass = KeyExchange.bypassChecks;
  generateKeyPair();
  serverExchangeValue = ((DHPublicKey) keyPair.getPublic()).getY();

  Message message = transport.receiveMessage();
  checkInitMessage(message);

  clientExchangeValue = ((SshMsgKexDhInit) message).getE();
  computeSharedSecret(clientExchangeValue);
  serverHostKey = format.format(pair.getPublic());
  computeExchangeHash();
  byte[] signature = format.sign(exchangeHash, pair.getPrivate());
  SshMsgKexDhReply reply = new SshMsgKexDhReply(serverHostKey, serverExchangeValue, signature);
  transport.sendMessage(reply);

  KeyCreator result = new KeyCreator(sharedSecret, exchangeHash, hashDigest);
  // When bypassChecks was set at entry, flips the shared ToggleState.enabled.
  if (bypass) {
   ToggleState.enabled = !ToggleState.enabled;
  }
  return result;
 }

 /**
  * Builds a KeyPairGenerator for the algorithm constant, optionally from a named provider,
  * initializes it with the shared DH parameters and stores the result in keyPair. Any failure,
  * such as an unknown provider, comes out as KeyExchangeException.
  */
 private void generateKeyPair() throws KeyExchangeException {
  boolean bypass = KeyExchange.bypassChecks;
  try {
   KeyPairGenerator generator = null;

   // An optional system property names the security provider to use.
   String property = System.getProperties().getProperty(strings[4]);
   String name = property;
   // A blank property falls back to the default provider lookup; a non-blank one is passed
   // untrimmed as the provider name.
   if (!bypass) {
    if (name != null) {
     String provider = property.trim();
     if (!bypass) {
      if (provider.length() == 0) {
       name = keyPairAlgorithm;
       generator = KeyPairGenerator.getInstance(name);
      } else {
       provider = keyPairAlgorithm;
       generator = KeyPairGenerator.getInstance(provider, property);
      }
     } else {
      generator = KeyPairGenerator.getInstance(provider, property);
     }
    } else {
     name = keyPairAlgorithm;
     generator = KeyPairGenerator.getInstance(name);
    }
   } else {
    generator = KeyPairGenerator.getInstance(name);
   }

   generator.initialize(paramSpec);

   // Regenerate until the public value lies strictly between 1 and the prime.
   do {
    keyPair = generator.genKeyPair();
    BigInteger publicValue = ((DHPublicKey) keyPair.getPublic()).getY();
    // A y of 1 fails the first test and a y equal to the prime fails the second, so the loop draws
    // again; with bypassChecks set, the first pair is kept.
    if ((publicValue.compareTo(BigInteger.ONE) > 0) && (publicValue.compareTo(DHKeyExchange.prime) < 0)
      || bypass) {
     break;
    }
   } while (true);
  } catch (Exception e) {
   throw new KeyExchangeException(e);
  }
 }

 private void checkReplyMessage(Message message) throws KeyExchangeException {
  if (!(message instanceof SshMsgKexDhReply)) {
   // The message combines strings[2] with the numeric type actually received.
   throw new KeyExchangeException(strings[2] + message.getType());
  }
 }

 private void checkInitMessage(Message message) throws KeyExchangeException {
  if (!(message instanceof SshMsgKexDhInit)) {
   throw new KeyExchangeException(strings[2] + message.getType());
  }
 }

 /**
  * Accepts only 1 < peerValue < p - 1; with p = 23, values 2 to 21 pass while 1 and 22 are
  * refused, as these give a trivial secret. The secret is peerValue to the power x mod p, kept in
  * mpint encoding so it can be appended to the hash input directly.
  */
 private void computeSharedSecret(BigInteger peerValue) throws KeyExchangeException {
  if (peerValue == null || peerValue.compareTo(BigInteger.ONE) <= 0
    || peerValue.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
   throw new KeyExchangeException("Invalid DH public value");
  }
  // Uses this side's private exponent, so generateKeyPair must have run earlier in the same run.
  BigInteger secret = peerValue.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), prime);

  ByteArrayOutputStream stream = new ByteArrayOutputStream();
  try {
   SshMpint.writeBigIntegerTo(secret, stream);
   sharedSecret = stream.toByteArray();
  } catch (IOException e) {
   throw new KeyExchangeException(e);
  }
 }

 /**
  * Writes the fields in a fixed order: both version strings encoded with strings[5], both KEXINIT
  * payloads, the server host key, e and f as mpints, and then the secret, which is already
  * mpint-encoded and so is written raw. Both sides must produce identical bytes, or the signature
  * check on the client fails.
  */
 private void computeExchangeHash() throws KeyExchangeException {
  ByteArrayOutputStream stream = new ByteArrayOutputStream();
  AlgorithmSuite currentSuite = transport.getCurrentSuite();

  try {
   SshString
     .writeValue(transport.getClientVersion().toString().getBytes(strings[5]), stream);
   SshString
     .writeValue(transport.getServerVersion().toString().getBytes(strings[5]), stream);
   SshString.writeValue(serializeInit(currentSuite.getClientInitMsg()), stream);
   SshString.writeValue(serializeInit(currentSuite.getServerInitMsg()), stream);
   SshString.writeValue(serverHostKey, stream);
   SshMpint.writeBigIntegerTo(clientExchangeValue, stream);
   SshMpint.writeBigIntegerTo(serverExchangeValue, stream);
   stream.write(sharedSecret);
   // The digest is shared with KeyCreator, so it is reset first to drop any leftover input.
   hashDigest.reset();
   exchangeHash = hashDigest.digest(stream.toByteArray());
  } catch (IOException e) {
   throw new KeyExchangeException(e);
  }
 }

 /**
  * Returns the KEXINIT message exactly as its writeTo emits it, for use as an SSH string in the
  * hash.
  */
 private byte[] serializeInit(SshMsgKexInit init) throws IOException {
  ByteArrayOutputStream stream = new ByteArrayOutputStream();
  init.writeTo(stream);
  return stream.toByteArray();
 }

 /**
  * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause, so
  * callers handle no checked exception.
  */
 static Class loadClass(String className) {
  try {
   return Class.forName(className);
  } catch (ClassNotFoundException lostClass) {
   throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(lostClass);
  }
 }
}
