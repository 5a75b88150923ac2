/*
 * Checks the library's text and archive helpers by writing data through one helper, reading it
 * back through its counterpart and comparing the result with the input. CSV, INI, properties, XML,
 * Base64 and OID values make round trips in memory. The zip, cab and file-copy checks write into a
 * temporary directory that JUnit creates fresh for each test. The tests share no other state and
 * need no call order.
 */
package com.telteno.common.lib;

import com.telteno.common.io.DataRetainingInputStream;
import com.telteno.common.io.FileSizeUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.io.LimitedInputStream;
import com.telteno.common.util.Base64Decoder;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.CommandLine;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.FallbackPropertiesStore;
import com.telteno.common.util.FileNameTruncator;
import com.telteno.common.util.FileNameValidator;
import com.telteno.common.util.FileNamingUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ListFileParser;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.Oid;
import com.telteno.common.util.OidToStringConverter;
import com.telteno.common.util.PropertiesUtils;
import com.telteno.common.util.QuotedStringUtils;
import com.telteno.common.util.StringToOidConverter;
import com.telteno.common.util.cab.CabWrapper;
import com.telteno.common.util.csv.AbstractTableExporter;
import com.telteno.common.util.csv.CsvParser;
import com.telteno.common.util.csv.CsvWriter;
import com.telteno.common.util.csv.TabbedStringTableWriter;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.common.util.xml.StaxUtilsExtensionsKt;
import com.telteno.common.util.xml.XPathUtils;
import com.telteno.common.util.xml.XmlExtensionsKt;
import com.telteno.common.util.xml.XsltUtils;
import com.telteno.common.util.zip.FZipFile;
import com.telteno.common.util.zip.ZipExtensionsKt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import static org.junit.jupiter.api.Assertions.*;

/** Text and data formats, archives and files of the common library. */
class CommonFormatsFilesTest {

    /**
     * JUnit fills this with a new empty folder before each test and deletes it afterwards, so
     * files written by one test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void csvFieldsWithQuotesSeparatorsAndLineBreaksRoundTrip() throws Exception {
        // The fields cover each case a CSV writer must handle: embedded double quotes, the chosen
        // separator ';' beside a foreign ',', a line break and an empty string at the end.
        List<String> row = List.of("plain", "a \"quoted\" word", "x,y;z", "two\nlines", "");
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out, ';');
        writer.writeFields(row);
        // The varargs call passes an Integer, so the parser must hand it back as the text "1".
        writer.writeFields("k", 1);
        CsvParser parser = new CsvParser(new StringReader(out.toString()), ';');
        // getNextFields returns an array, and wrapping it in List.of lets assertEquals compare it
        // by content with the input list.
        assertEquals(row, List.of(parser.getNextFields()));
        assertArrayEquals(new String[] {"k", "1"}, parser.getNextFields());
        // After the two records, the parser signals the end of input with null, not with an empty
        // array.
        assertNull(parser.getNextFields());

        TabbedStringTableWriter tabbed = new TabbedStringTableWriter();
        // The exporter writes the header first and then calls getRowContent once for each value of
        // the iterator, 0 and 1, so the expected text has three tab-separated lines.
        new AbstractTableExporter(tabbed, List.of(0, 1).iterator()) {
            @Override
            protected List<String> getTableHeader() {
                return List.of("n", "square");
            }

            @Override
            protected List<String> getRowContent(int i) {
                // For i = 1 this yields ["1", "1"], since 1 * 1 is 1; for i = 0 both cells are
                // "0".
                return List.of(String.valueOf(i), String.valueOf(i * i));
            }
        }.exportData();
        assertEquals("n\tsquare\n0\t0\n1\t1\n", tabbed.getResult());
    }

    @Test
    void iniFileReadsWritesAndAnswersForMissingSection() throws Exception {
        IniFile ini = new IniFile(new ByteArrayInputStream("[main]\nname=RITool\ncount=3\n".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("RITool", ini.getString("main", "name"));
        assertEquals(3, ini.getInt("main", "count"));
        // A missing section yields null from both lookups instead of an exception, and getInt
        // falls back to the given default 7.
        assertNull(ini.getSection("missing"));
        assertNull(ini.getString("missing", "name"));
        assertEquals(7, ini.getInt("missing", "count", 7));
        // The section extra does not exist yet, so setting a key must create it, which the reread
        // below proves.
        ini.setString("extra", "k", "v");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ini.writeTo(written);
        // Reading the written bytes back shows that writeTo keeps both the original section and
        // the added one.
        IniFile reread = new IniFile(new ByteArrayInputStream(written.toByteArray()));
        assertEquals("v", reread.getString("extra", "k"));
        assertEquals("RITool", reread.getString("main", "name"));
        // an entry longer than the parser's first buffer
        String key = "k".repeat(100);
        String value = "v".repeat(100);
        // The entry line is 100 + 1 + 100 = 201 characters plus its newline, so the parser must
        // read past its first buffer without cutting the key or the value.
        IniFile longEntry = new IniFile(new ByteArrayInputStream(("[s]\n" + key + "=" + value + "\n").getBytes(StandardCharsets.US_ASCII)));
        assertEquals(value, longEntry.getString("s", key));
    }

    @Test
    void listsXmlPropertiesCommandLinesQuotesBase64AndOids() throws Exception {
        // The blank line between the two names is dropped instead of becoming an empty entry.
        assertEquals(List.of("one", "two"), ListFileParser.parseAsList(
                new ByteArrayInputStream("one\n\ntwo\n".getBytes(StandardCharsets.UTF_8))));

        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("name", "a<b");
        tree.put("inner", Map.of("n", 5));
        // The generator must escape the '<' in "a<b", or the parse below fails; the nested map
        // becomes child elements under inner.
        String xml = XmlExtensionsKt.generateXML(tree, "root");
        Document document = DomFacade.loadXmlFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "mem:", false);
        assertEquals("a<b", XPathUtils.evalString(document, "/root/name"));
        assertEquals(5, XPathUtils.evalInt(document, "/root/inner/n"));
        XMLEventReader events = XMLInputFactory.newFactory().createXMLEventReader(new StringReader("<r><i v='1'/><i v='2'/><i/></r>"));
        List<Integer> values = new ArrayList<>();
        // Visits each "i" element up to the closing "r". The third element has no v attribute, so
        // the default 0 is returned, giving [1, 2, 0].
        StaxUtilsExtensionsKt.iterate(events, "i", "r", e -> {
            values.add(StaxUtilsExtensionsKt.getIntAttributeValue(e, "v", 0));
            // The Kotlin function type expects Unit back, so the Java lambda returns its
            // singleton.
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(List.of(1, 2, 0), values);
        StringWriter transformed = new StringWriter();
        // A text-output stylesheet prints only the value at /root/inner/n, which shows that the
        // generated XML works with a standard transformer.
        XsltUtils.createTransformer(new StreamSource(new StringReader(
                "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
                        + "<xsl:template match='/'><xsl:value-of select='/root/inner/n'/></xsl:template></xsl:stylesheet>")))
                .transform(new StreamSource(new StringReader(xml)), new StreamResult(transformed));
        assertEquals("5", transformed.toString());

        MapPropertiesStore main = new MapPropertiesStore(Map.of("port", "80"), null, null);
        main.setProperty("host", "example");
        MapPropertiesStore fallback = new MapPropertiesStore(null, new java.util.HashMap<>(Map.of("user", "admin")), null);
        // host comes from main and user only from fallback, so the combined store answers keys
        // that its first store lacks from the second one.
        FallbackPropertiesStore both = new FallbackPropertiesStore(main, fallback);
        assertEquals("example", both.getProperty("host"));
        assertEquals("admin", both.getProperty("user"));
        // The stored text "80" is parsed into the int 80.
        assertEquals(80, new DefaultValuesPropertiesStore(main).getIntProperty("port"));

        // In the expected map, the quoted first token becomes the filename entry without its
        // quotes, "-port 80" pairs the flag with the next token, and the lone "-v" maps to its own
        // name.
        Map<String, String> args = new CommandLine("\"my file.txt\" -port 80 -v").getArguments();
        assertEquals(Map.of("port", "80", "v", "v", "filename", "my file.txt"), args);
        assertEquals("a\"b", QuotedStringUtils.unquote(QuotedStringUtils.quote("a\"b")));
        byte[] bytes = {0, 1, 2, (byte) 250, 99};
        // The cast makes 250 a negative byte, so the round trip also covers bytes above 127.
        assertArrayEquals(bytes, Base64Decoder.decode(Base64Encoder.encode(bytes)));
        // "QQ" has no '=' padding, and the decoder must still return the single byte 'A'.
        assertArrayEquals(new byte[] {'A'}, Base64Decoder.decode("QQ"));
        // keys holding '=' that share the text before it are both kept
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        PropertiesUtils.saveProperties(Map.of("a=b", "1", "a=c", "2"), saved);
        // If the '=' inside the keys were written unescaped, a reader that splits at the first '='
        // would see the key a twice and lose one of the entries.
        assertEquals(Map.of("a=b", "1", "a=c", "2"), PropertiesUtils.loadPropertiesAsMap(new ByteArrayInputStream(saved.toByteArray())));

        // The dotted text is parsed into an Oid and must print back unchanged.
        Oid oid = StringToOidConverter.STRING_TO_OID_CONVERTER.convert("1.3.6.1.4.1.2213.5");
        assertEquals("1.3.6.1.4.1.2213.5", OidToStringConverter.OID_TO_STRING_CONVERTER.convert(oid));
        // The first OID is a dotted prefix of the second, so the second lies under it.
        assertTrue(Oid.isOidUnder("1.3.6.1.4.1", "1.3.6.1.4.1.2213.5"));
        // Two dots in a row leave an empty arc, which fails validation.
        assertFalse(Oid.isValidMibOid("1..3"));
    }

    @Test
    void zipRoundTripRefusesEscapingEntries() throws Exception {
        // A LinkedHashMap keeps the entry order, and the sub/ name checks that unzipping creates
        // the folder.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("a.txt", "alpha".getBytes(StandardCharsets.UTF_8));
        files.put("sub/b.txt", "beta".getBytes(StandardCharsets.UTF_8));
        byte[] zip = ZipExtensionsKt.zip(files);
        Path target = Files.createDirectory(dir.resolve("out"));
        ZipExtensionsKt.unzipInto(new ByteArrayInputStream(zip), target);
        assertEquals("beta", Files.readString(target.resolve("sub/b.txt")));
        File zipFile = dir.resolve("z.zip").toFile();
        Files.write(zipFile.toPath(), zip);
        // try-with-resources closes the archive before JUnit removes the folder; size counts the
        // two entries.
        try (FZipFile opened = new FZipFile(zipFile)) {
            assertEquals(2, opened.size());
        }

        // The single entry names a path one level above whatever folder it is unpacked into.
        byte[] evil = ZipExtensionsKt.zip(Map.of("../evil.txt", new byte[] {1}));
        Path other = Files.createDirectory(dir.resolve("other"));
        assertThrows(ZipException.class, () -> ZipExtensionsKt.unzipInto(new ByteArrayInputStream(evil), other));
        // Besides the exception, nothing may have been written outside the target folder.
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }

    @Test
    void cabFileNamesSizesAndStreams() throws Exception {
        // 40000 bytes of content go into the cabinet.
        Path content = Files.writeString(dir.resolve("setup.ini"), "x".repeat(40000));
        ByteArrayOutputStream cab = new ByteArrayOutputStream();
        new CabWrapper(cab).wrap(content.toFile());
        byte[] bytes = cab.toByteArray();
        // The first four bytes must be the ASCII text MSCF.
        assertEquals("MSCF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        // Bytes 8 to 11 are read as a little-endian 32-bit value: each byte is masked to 0..255
        // and shifted by 0, 8, 16 and 24 bits.
        int declaredSize = (bytes[8] & 0xFF) | (bytes[9] & 0xFF) << 8 | (bytes[10] & 0xFF) << 16 | (bytes[11] & 0xFF) << 24;
        // The size stored in the header must equal the length of the whole output.
        assertEquals(bytes.length, declaredSize);

        // A colon is accepted by the Linux rule and refused by the Windows rule.
        assertTrue(FileNameValidator.LINUX_NAMES.validate("a:b"));
        assertFalse(FileNameValidator.WINDOWS_NAMES.validate("a:b"));
        LocalDateTime time = LocalDateTime.of(2024, 1, 5, 9, 3, 7);
        // A time written into a file name must be read back equal, to the second.
        assertEquals(time, FileNamingUtils.extractTime(FileNamingUtils.fileNameWithTime(time, ".log")));
        // The file lies directly in the given folder, so the folder part is dropped, and the 12
        // characters left fit within the limit of 20.
        assertEquals("server53.log", FileNameTruncator.getRecentFileName("/var/log", "/var/log/server53.log", 20));
        // 1536 / 1024 = 1.5, shown with one decimal and the unit KB.
        assertEquals("1.5 KB", FileSizeUtils.byteCountToDisplaySize(1536));

        LimitedInputStream limited = new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 4);
        // Only 4 of the 10 bytes come through before the limit ends the stream.
        assertEquals(4, limited.readAllBytes().length);
        DataRetainingInputStream retaining = new DataRetainingInputStream(new ByteArrayInputStream(new byte[] {7, 8}));
        retaining.readAllBytes();
        // Both bytes read through the wrapper are counted.
        assertEquals(2, retaining.getReadBytesCount());

        // a copy onto a name that differs only in case is a copy on this file system
        File lower = Files.writeString(dir.resolve("case.txt"), "data").toFile();
        File upper = dir.resolve("CASE.txt").toFile();
        IOUtils.copyFile(lower, upper);
        assertEquals("data", Files.readString(upper.toPath()));
    }
}
