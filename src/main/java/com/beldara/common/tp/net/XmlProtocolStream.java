/*
 * Reads and writes the XML messages that server and client exchange over a socket's byte streams.
 * read decodes bytes into a per-message text buffer one character at a time and parses it with a
 * small hand-written scanner. The expected shape is a declaration, a root element with a Timestamp
 * attribute, then one command element whose flat child elements are assigned by name to fields of
 * a request or reply object located through Messaging's method map. write does the reverse: it
 * serializes an object's non-null fields into the same shape and sends them in the configured
 * charset. All parse state lives in instance fields, so reads on one instance must run one after
 * another.
 */
package com.beldara.common.tp.net;

import com.beldara.common.tp.messages.Message;
import com.beldara.common.tp.messages.Status;
import com.nova.reflect.Fields;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Map;

import org.ralledor.core.NameString;
import org.ralledor.utils.Utils;

public class XmlProtocolStream
  {
    private static int BUFFERSIZE = 64 * 1024;

    private final InputStream inputStream;
    private final OutputStream outputStream;

    /**
     * Holds the decoded text of the message being read; expectDeclaration resets it, read returns
     * it as the message text, and getParsedReplyText exposes it after a failure.
     */
    private StringBuilder messageBuilder;

    /**
     * Parse cursor into messageBuilder; back moves it backwards so that a peeked character is read
     * again.
     */
    private int messageIndex;

    private final byte[] readBuffer = new byte[BUFFERSIZE];

    private final Charset charset;

    private final CharsetDecoder decoder;

    /**
     * Count of bytes left undecoded at the start of readBuffer after the last decode, such as the
     * first part of a split multi-byte character.
     */
    private int pending;

    final String xmlEncodingOverride;

    /**
     * Size of one code unit in bytes, 2 for UTF-16 and 1 for UTF-8; each refill is extended until
     * it holds whole units.
     */
    final int minBytes;

    public XmlProtocolStream(InputStream inputStream, OutputStream outputStream, Charset charset, String xmlEncodingOverride) throws Exception
      {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.charset = charset;
        // Malformed or unmappable bytes become replacement characters instead of raising errors.
        this.decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Without an override, the encoding name written into the XML declaration is derived from
        // the charset; an override is written exactly as given.
        if (xmlEncodingOverride != null)
            this.xmlEncodingOverride = xmlEncodingOverride;
        else
          {
            if (charset.compareTo(StandardCharsets.UTF_16) == 0 || //
                    charset.compareTo(StandardCharsets.UTF_16BE) == 0 || //
                    charset.compareTo(StandardCharsets.UTF_16LE) == 0)
                this.xmlEncodingOverride = "utf-16";
            else if (charset.compareTo(StandardCharsets.UTF_8) == 0)
                this.xmlEncodingOverride = "utf-8";
            else
                throw new Exception("unsupported charset. Charset=" + charset.toString());
          }

        // This check runs even when an override is given, so any charset other than UTF-8 or the
        // three UTF-16 forms is rejected.
        if (charset.compareTo(StandardCharsets.UTF_16) == 0 ||//
                charset.compareTo(StandardCharsets.UTF_16BE) == 0 ||//
                charset.compareTo(StandardCharsets.UTF_16LE) == 0)
            minBytes = 2;
        else if (charset.compareTo(StandardCharsets.UTF_8) == 0)
            minBytes = 1;
        else
            throw new Exception("unsupported charset. Charset=" + charset.toString());
      }

    @SuppressWarnings("resource")
    private char readChar() throws Exception
      {
        // Input is decoded only after the cursor has used up every character decoded so far.
        while (messageIndex >= messageBuilder.length())
          {
            int total = pending;

            // Keeps reading until at least one new byte has arrived and total is a whole number of
            // code units; for UTF-16 with pending 0, a read of 3 bytes gives an odd total of 3, so
            // it reads again.
            while (total == pending || total < minBytes || total % minBytes != 0)
              {
                int readLength = inputStream.read(readBuffer, total, readBuffer.length - total);
                // End of stream aborts the current read with an exception.
                if (readLength == -1)
                    throw new Exception();
                total += readLength;
              }

            ByteBuffer in = ByteBuffer.wrap(readBuffer, 0, total);
            // Each decoded char needs at least one byte, so a capacity of total chars is always
            // enough.
            CharBuffer out = CharBuffer.allocate(total);
            // With endOfInput false, the decoder stops before an incomplete trailing sequence
            // instead of replacing it; those bytes are moved to the front of readBuffer and
            // counted in pending for the next refill.
            decoder.decode(in, out, false);
            out.flip();
            pending = in.remaining();
            System.arraycopy(readBuffer, in.position(), readBuffer, 0, pending);
            messageBuilder.append(out);
          }

        return messageBuilder.charAt(messageIndex++);
      }

    private char skipWhiteSpace() throws Exception
      {
        char c = readChar();
        // U+FEFF is skipped as well, so a byte order mark before the declaration is ignored.
        while (Character.isWhitespace(c) || c == '\ufeff')
            c = readChar();
        return c;
      }

    private void expect(char c) throws Exception
      {
        char actual = skipWhiteSpace();
        if (actual != c)
            throw new Exception(c + " expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());
      }

    private void back() throws Exception
      {
        back(1);
      }

    private void back(int count) throws Exception
      {
        messageIndex -= count;
        if (messageIndex < 0)
            throw new Exception("Parse error: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());
      }

    private String expectName() throws Exception
      {
        StringBuilder b = new StringBuilder();
        char c = skipWhiteSpace();

        // A name is a run of Java identifier characters, so a hyphen, dot or colon ends it.
        while (Character.isJavaIdentifierPart(c))
          {
            b.append(c);
            c = readChar();
          }

        if (b.length() == 0)
            throw new Exception("name expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

        // The loop read one character past the name; stepping back leaves that character for the
        // next call.
        back();

        return b.toString();
      }

    private void expectName(String name) throws Exception
      {
        String name2 = expectName();
        if (!Utils.equals(name, name2))
            throw new Exception(name + " expected: actual=" + name2 + ", messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());
      }

    private String expectString() throws Exception
      {
        StringBuilder b = new StringBuilder();
        char q = skipWhiteSpace();
        if (q != '"' && q != '\'')
            throw new Exception("string expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

        // Everything up to the matching quote is taken as is, with no escape handling, so a value
        // cannot contain its own quote character.
        char c = readChar();
        while (c != q)
          {
            b.append(c);
            c = readChar();
          }

        return b.toString();
      }

    private NameString expectAttribute() throws Exception
      {
        String name = expectName();
        expect('=');
        String value = expectString();
        return new NameString(name, value);
      }

    private void expectDeclaration() throws Exception
      {
        // Each message starts with an empty buffer and the cursor at zero.
        messageBuilder = new StringBuilder();
        messageIndex = 0;

        expect('<');
        expect('?');
        expectName("xml");

        NameString attribute1 = expectAttribute();

        // The declaration's attributes are checked by name and order only; their values are not
        // examined.
        if (!"version".equals(attribute1.getName()))
            throw new Exception("version attribute expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

        NameString attribute2 = expectAttribute();

        if (!"encoding".equals(attribute2.getName()))
            throw new Exception("encoding attribute expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

        expect('?');
        expect('>');
      }

    private NameString expectMember() throws Exception
      {
        expect('<');

        // Looks at the character after '<' to tell a child element from the command's closing tag.
        char c = skipWhiteSpace();

        if (c == '/')
          {
            // Steps back over '/' and '<' so that read's expect('<') and expect('/') consume the
            // closing tag.
            back(2);
            return null;
          }

        back();
        String name = expectName();

        c = skipWhiteSpace();

        if (c == '>')
          {
            StringBuilder b = new StringBuilder();

            // Element text runs up to the next '<', so members hold plain text and never nested
            // elements.
            c = readChar();
            while (c != '<')
              {
                b.append(c);
                c = readChar();
              }

            expect('/');
            String name2 = expectName();
            expect('>');

            if (!Utils.equals(name, name2))
                throw new Exception("name tag error: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

            return new NameString(name, unescapeXml(b.toString()));
          }

        // A self-closing element such as <Note/> gives a null value, which read skips like an
        // absent member.
        if (c == '/')
          {
            expect('>');
            return new NameString(name, null);
          }
        throw new Exception("member expected: messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());
      }

    /**
     * Returns the text decoded for the current message so far, or null if no read has started.
     */
    public String getParsedReplyText()
      {
        if (this.messageBuilder != null)
            return this.messageBuilder.toString();
        else
            return null;
      }

    @SuppressWarnings(
      { "resource", "unused" })
    public <TYPE> Message<TYPE> read(boolean isReply) throws Throwable
      {
        expectDeclaration();

        expect('<');

        expectName("UnifiedGamingSystemMessage");

        NameString attribute = expectAttribute();

        if (!"Timestamp".equals(attribute.getName()))
            throw new Exception("Timestamp attribute expected: attribute=" + attribute.getName() + " messageIndex=" + messageIndex + ", messageBuilder=" + messageBuilder.toString());

        expect('>');

        // The Timestamp must be an ISO date-time with an offset or zone; it is reduced to whole
        // epoch seconds.
        long remoteTimestamp = ZonedDateTime.parse(attribute.getValue()).toInstant().getEpochSecond();

        expect('<');

        String command = expectName();

        expect('>');

        Class<?> type = null;
        TYPE result = null;
        Method method = null;

        if (isReply)
          {
            // The command names the Messaging method: "LoginReplyMessage" gives "Login", whose
            // return type is the reply class, built with both (Status, String) constructor
            // arguments null. A name without "ReplyMessage" makes indexOf return -1, and substring
            // then throws.
            int i = command.indexOf("ReplyMessage");
            String methodName = command.substring(0, i);
            method = Messaging.getMethodMap().get(methodName);
            type = method.getReturnType();
            Constructor<?> cons = type.getConstructor(Status.class, String.class);
            result = (TYPE) cons.newInstance(null, null);
          }
        else
          {
            // "LoginMessage" gives "Login"; the request class is that method's third parameter,
            // matching the (trace, context, content) call in ServerConnection, and it needs a
            // no-argument constructor. indexOf finds the first "Message", so the method name
            // itself must not contain that word.
            int i = command.indexOf("Message");
            String methodName = command.substring(0, i);
            method = Messaging.getMethodMap().get(methodName);
            if (method == null)
                System.out.println("Missing method:" + methodName);
            type = method.getParameterTypes()[2];
            result = (TYPE) type.newInstance();
          }

        // Elements are matched to fields by name; unknown names and null values are skipped, so
        // those fields keep the values the constructor set.
        Map<String, Field> fields = Fields.getFieldsMap(type);
        do
          {
            NameString member = expectMember();

            if (member == null)
                break;

            Field field = fields.get(member.getName());
            if (field == null || member.getValue() == null)
                continue;

            Class<?> fieldType = field.getType();
            // Text is converted according to the field's declared type; parse errors propagate,
            // and any other type throws with the type's name.
            if (fieldType == long.class || fieldType == Long.class)
              {
                long value = Long.parseLong(member.getValue());
                field.set(result, value);
              }
            else if (fieldType == double.class || fieldType == Double.class)
              {
                double value = Double.parseDouble(member.getValue());
                field.set(result, value);
              }
            else if (fieldType == int.class || fieldType == Integer.class)
              {
                int value = Integer.parseInt(member.getValue());
                field.set(result, value);
              }
            else if (fieldType == boolean.class || fieldType == Boolean.class)
              {
                boolean value = Boolean.parseBoolean(member.getValue());
                field.set(result, value);
              }
            else if (fieldType == String.class)
              {
                String value = member.getValue();
                field.set(result, value);
              }
            else if (fieldType == Status.class)
              {
                // Status text must equal an enum constant's name exactly.
                Status value = Enum.valueOf((Class<Status>) fieldType, member.getValue());
                field.set(result, value);
              }
            else
                throw new Exception(fieldType.getName());
          }
        while (true);

        // After the last member, expectMember has stepped back to the closing tag, which must name
        // the same command.
        expect('<');
        expect('/');

        expectName(command);

        expect('>');

        expect('<');
        expect('/');

        expectName("UnifiedGamingSystemMessage");

        expect('>');

        // The message carries the full decoded text together with the parsed content and the
        // resolved method.
        return new Message<TYPE>(command, remoteTimestamp, result, this.messageBuilder.toString(), method);
      }

    public String write(Object message) throws Throwable
      {
        // Returns the exact payload sent, so callers can log or store it.
        String payload = serialize(message, xmlEncodingOverride);
        this.outputStream.write(payload.getBytes(charset));
        this.outputStream.flush();
        return payload;
      }

    public static String serialize(Object message, String xmlEncodingOverride) throws Throwable
      {
        // The command element is named after the class's simple name; read maps it back to a
        // Messaging method by cutting at "Message" or "ReplyMessage".
        String type = message.getClass().getSimpleName();

        StringBuilder b = new StringBuilder();
        b.append("<?xml version=\"1.0\" encoding=\"" + xmlEncodingOverride + "\"?>\r\n");
        b.append("<UnifiedGamingSystemMessage Timestamp=\"" + Utils.millisToUTCDateTimeString(System.currentTimeMillis()) + "\">\r\n");
        b.append("<" + type + ">");

        // Fields are written in Fields.getOrderedFields order; null fields are left out, and read
        // treats them as absent members.
        for (Field field : Fields.getOrderedFields(message.getClass()))
          {
            Object value = field.get(message);
            if (value == null)
                continue;
            String name = field.getName();
            b.append("<" + name + ">");
            // String.valueOf writes enums by name and numbers in Java's default form, which read's
            // parse methods accept.
            b.append(escapeXml(String.valueOf(value)));
            b.append("</" + name + ">");
          }

        b.append("</" + type + ">");
        b.append("</UnifiedGamingSystemMessage>");

        return b.toString();
      }

    /**
     * Replaces the five XML special characters with their entity references.
     */
    private static String escapeXml(String text)
      {
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
          {
            char c = text.charAt(i);
            switch (c)
              {
                case '&':
                    b.append("&amp;");
                    break;
                case '<':
                    b.append("&lt;");
                    break;
                case '>':
                    b.append("&gt;");
                    break;
                case '"':
                    b.append("&quot;");
                    break;
                case '\'':
                    b.append("&apos;");
                    break;
                default:
                    b.append(c);
              }
          }
        return b.toString();
      }

    private static String unescapeXml(String text)
      {
        if (text.indexOf('&') < 0)
            return text;
        // "&amp;" is replaced last so that an escaped entity is undone only once: "&amp;lt;"
        // becomes "&lt;" rather than "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
      }
  }
