/*
 * Stand-in for the update server (a remote web server that cannot be had here), on the JDK's
 * HTTP server. It serves, from FOLDER:
 *   /version             FOLDER/version.properties (ver, file, changelog with ';' between lines)
 *   /lang                one line: the URL of /lang_YYYYMMDD.zip, the date of the newest file in
 *                        FOLDER/lang
 *   /lang_YYYYMMDD.zip   a zip of the files of FOLDER/lang
 *   /repofile/index.php  info.zip holding info.xml, which lists FOLDER/repo
 *   /DIR/FILE            FOLDER/repo/DIR/FILE
 * Query strings are read and ignored; the zips are made anew on each request.
 * Run: java stubs/update/UpdateServer.java PORT FOLDER
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

    private final HttpServer server;
    private final File folder;

    public UpdateServer(int pPort, File pFolder) throws IOException {
        folder = pFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath();
        File lang = new File(folder, "lang");
        byte[] body = null;
        if (path.equals("/version")) {
            body = read(new File(folder, "version.properties"));
        } else if (path.equals("/lang")) {
            long newest = 0;
            for (File f : list(lang)) {
                newest = Math.max(newest, f.lastModified());
            }
            String host = pExchange.getRequestHeaders().getFirst("Host");
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(newest));
            body = ("http://" + host + "/lang_" + date + ".zip\n").getBytes();
        } else if (path.startsWith("/lang_") && path.endsWith(".zip")) {
            body = zip(list(lang), null);
        } else if (path.equals("/repofile/index.php")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<info>\n");
            for (File dir : list(new File(folder, "repo"))) {
                listDir(dir, xml);
            }
            xml.append("</info>\n");
            body = zip(null, xml.toString().getBytes());
        } else if (!path.contains("..")) {
            body = read(new File(new File(folder, "repo"), path));
        }
        if (body == null) {
            pExchange.sendResponseHeaders(404, -1);
            pExchange.close();
            return;
        }
        pExchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void listDir(File pFile, StringBuilder pXml) {
        if (pFile.isDirectory()) {
            pXml.append("<dir name=\"").append(pFile.getName()).append("\">\n");
            for (File f : list(pFile)) {
                listDir(f, pXml);
            }
            pXml.append("</dir>\n");
        } else {
            pXml.append("<file name=\"").append(pFile.getName()).append("\" size=\"")
                .append(pFile.length()).append("\"/>\n");
        }
    }

    private static File[] list(File pDir) {
        File[] files = pDir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static byte[] read(File pFile) throws IOException {
        return pFile.isFile() ? Files.readAllBytes(pFile.toPath()) : null;
    }

    /** A zip of the files, or of one entry info.xml. */
    private static byte[] zip(File[] pFiles, byte[] pInfoXml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (pInfoXml != null) {
                zip.putNextEntry(new ZipEntry("info.xml"));
                zip.write(pInfoXml);
            } else {
                for (File f : pFiles) {
                    if (f.isFile()) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        zip.write(Files.readAllBytes(f.toPath()));
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] pArgs) throws Exception {
        UpdateServer server = new UpdateServer(Integer.parseInt(pArgs[0]), new File(pArgs[1]));
        System.out.println("Update server stand-in on port " + server.getPort());
    }
}
