/*
 * Sends one document by mail once per attachment kind through GreenMail on a free loopback port.
 * It checks each received message's subject, body, attachment name and content. It then repeats
 * the send to a second server with the recipients read from a file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

// Enviar el documento por correo (op 53 y op 54 con Timp 7) a un servidor SMTP real en loopback (GreenMail)
class CorreoTest {

  /**
   * Binds port 0 to get a free port from the system, then closes the socket so the port can be
   * used.
   */
  static int Libre() throws Exception { try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); } }

  // Op 53: OpEA, palabra, y los 12 datos del correo
  static String Op53(int OpEA, String... Dat) {
    // Builds the op 53 line: 53, OpEA and an empty word, then exactly 12 quoted fields, padding
    // any not given with "".
    StringBuilder s = new StringBuilder("53 " + OpEA + " \"\"");
    for (int i = 0; i < 12; i++) s.append(" \"" + (i < Dat.length ? Dat[i] : "") + "\"");
    return s.toString();
  }

  static byte[] Contenido(BodyPart b) throws Exception {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    b.getInputStream().transferTo(o);
    return o.toByteArray();
  }

  @Test
  void CadaTipoDeAnexo() throws Exception {
    int Puerto = Libre();
    GreenMail g = new GreenMail(new ServerSetup(Puerto, "127.0.0.1", "smtp"));
    g.start();
    try {
      Sesion s = new Sesion();
      s.G("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea());
      // The first five codes line up with the five names in Anexo; the last, 1, gives an HTML body
      // with no attachment.
      int[] OpEA = {2, 4, 8, 16, 32, 1};
      for (int op : OpEA) {
        s.G(Op53(op, "ana@ejemplo.mx", "Ventas " + op, "Reporte adjunto", "", "localhost:" + Puerto, "sisinf@ejemplo.mx"));
        assertEquals("op 54: 2 0", s.G(Documento.Op54(7, "VENTAS", 0, 1) + "\n<"));
      }
      assertTrue(g.waitForIncomingEmail(30000, OpEA.length));
      MimeMessage[] m = g.getReceivedMessages();
      assertEquals("ana@ejemplo.mx", m[0].getAllRecipients()[0].toString());
      assertEquals("sisinf@ejemplo.mx", m[0].getFrom()[0].toString());
      String Fecha = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
      // The names are built from today's date in yyyyMMdd form.
      String[] Anexo = {"VENTAS" + Fecha + ".TXT", "VENTAS" + Fecha + ".RTF", "VENTAS" + Fecha + ".SLC", "VENTAS" + Fecha + "_1.png", "VENTAS" + Fecha + ".PDF"};
      for (int i = 0; i < 5; i++) {
        assertEquals("Ventas " + OpEA[i], m[i].getSubject());
        Multipart p = (Multipart) m[i].getContent();
        assertEquals("Reporte adjunto", p.getBodyPart(0).getContent());
        assertEquals(Anexo[i], p.getBodyPart(1).getFileName());
        byte[] c = Contenido(p.getBodyPart(1));
        // Checks each kind: the text holds a page header, the RTF starts with its prolog, the
        // first byte of the third file is 1, the image message has four parts, and the PDF has
        // three pages.
        switch (i) {
          case 0: assertTrue(new String(c, "ISO-8859-1").contains("Ventas pag. 3")); break;
          case 1: assertTrue(new String(c, "ISO-8859-1").startsWith("{\\rtf")); break;
          case 2: assertEquals(1, c[0]); break;
          case 3: assertEquals(4, p.getCount()); assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(c)) != null); break;
          case 4: try (PDDocument d = PDDocument.load(c)) { assertEquals(3, d.getNumberOfPages()); } break;
        }
      }
      // The message for code 1 is HTML rather than multipart.
      assertTrue(m[5].getContentType().startsWith("text/html"));
      assertTrue(((String) m[5].getContent()).contains("Ventas pag. 2"));

      int Puerto2 = Libre();                              // otro servidor, y los destinos en un archivo con LF y sin fin de linea al final
      GreenMail g2 = new GreenMail(new ServerSetup(Puerto2, "127.0.0.1", "smtp"));
      g2.start();
      try {
        java.io.File Destinos = java.io.File.createTempFile("destinos", ".txt");
        // LF-separated lines with no line ending after the last one.
        java.nio.file.Files.write(Destinos.toPath(), "luis@ejemplo.mx\npaco@ejemplo.mx".getBytes("ISO-8859-1"));
        // The recipient field is empty, and the file path goes in the tenth data field (index 9).
        s.G(Op53(2, "", "Otro", "", "", "localhost:" + Puerto2, "sisinf@ejemplo.mx", "", "", "", Destinos.getPath()));
        s.G(Documento.Op54(7, "VENTAS", 0, 1));
        assertTrue(g2.waitForIncomingEmail(30000, 1));      // un envio a dos destinos
        assertEquals("op 54: 2 0", s.G("<"));
        // GreenMail stores one copy per recipient, so a single send to two addresses shows as two
        // messages, each listing both.
        assertEquals(2, g2.getReceivedMessages().length);
        assertEquals(2, g2.getReceivedMessages()[0].getAllRecipients().length);
      } finally {
        g2.stop();
      }
      s.Fin();
    } finally {
      g.stop();
    }
  }
}
