/*
 * Checks printing through op 54 and the viewer's Imprimir item on the default CUPS queue, whose
 * cups-pdf backend writes PDFs into ~/PDF. Limpiar deletes earlier output for a name prefix before
 * the jobs that are checked, and Impreso waits for the new PDF. PDFBox then counts the pages,
 * extracts the text and renders pages to look for red. SinImpresora runs the program as a separate
 * process, with CUPS_SERVER pointing at an unused port, and drives it through HostELS.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

// Imprimir un documento (op 54 con Timp 1 o 5, e Imprimir en el visor) en la impresora CUPS por omision (cups-pdf)
class ImprimirTest {

  static final File DirPDF = new File(System.getProperty("user.home"), "PDF");

  /**
   * Polls every 500 ms for up to 60 s for the first non-empty file whose name starts with Nombre
   * and ends in .pdf. The extra second of sleep gives cups-pdf time to finish writing, because a
   * non-zero length alone does not show the file is complete.
   */
  static File Impreso(String Nombre) {                  // el PDF que deja cups-pdf en ~/PDF
    File[] r = new File[1];
    long t = System.currentTimeMillis() + 60000;
    while (r[0] == null && System.currentTimeMillis() < t) {
      File[] l = DirPDF.listFiles((d, n) -> n.startsWith(Nombre) && n.endsWith(".pdf"));
      if (l != null && l.length > 0 && l[0].length() > 0) r[0] = l[0];
      Sesion.Dormir(500);
    }
    assertTrue(r[0] != null, "no se imprimio " + Nombre);
    Sesion.Dormir(1000);
    return r[0];
  }

  static void Limpiar(String Nombre) {
    // Unlike Impreso, this matches on the prefix only, so files with any extension are deleted.
    File[] l = DirPDF.listFiles((d, n) -> n.startsWith(Nombre));
    if (l != null) for (File f : l) f.delete();
  }

  /**
   * Returns true at the first strongly red pixel: red above 180 with green and blue below 120.
   * Pure red (255, 0, 0) passes; white (255, 255, 255) fails on green.
   */
  static boolean HayRojo(BufferedImage b) {
    for (int x = 0; x < b.getWidth(); x++)
      for (int y = 0; y < b.getHeight(); y++) {
        int c = b.getRGB(x, y);
        if (((c >> 16) & 255) > 180 && ((c >> 8) & 255) < 120 && (c & 255) < 120) return true;
      }
    return false;
  }

  @Test
  void ImprimirConCopiasYColores() throws Exception {
    Limpiar("IMPRE1");
    Sesion s = new Sesion();
    Documento c = Documento.Ventas(0, 0);
    String p2 = c.Paginas.get(1);
    // Strips the last two characters of page 2, inserts an extra line and puts back the closing "
    // 2".
    c.Paginas.set(1, p2.substring(0, p2.length() - 2) + " 24 20 4800:3 0:3 30000:3 7 1400:3 2");   // linea de color 20
    String p1 = c.Paginas.get(0);
    c.Paginas.set(0, p1.substring(0, p1.length() - 2) + Documento.Texto(300, "     ", 4) + " 2");      // justificado de solo blancos
    // Op 57 is sent after the document lines; the red that HayRojo must find on the second page
    // comes from the color-20 line added above.
    s.G("10 0 1 \"\"\n" + c.Linea() + "\n57 1 20 255:2 0:2 0:2");
    s.G(Documento.Op54(1, "IMPRE1", 1, 2));
    try (PDDocument p = PDDocument.load(Impreso("IMPRE1"))) {
      assertEquals(3, p.getNumberOfPages());
      String t = new PDFTextStripper().getText(p);
      assertTrue(t.contains("Ventas pag. 1") && t.contains("Total 300"), t);
      // Page index 1 is the second page, where the color-20 line was inserted; 300 dpi leaves
      // enough red pixels to pass HayRojo's thresholds.
      assertTrue(HayRojo(new PDFRenderer(p).renderImageWithDPI(1, 300)));
    }
    // The op 54 reply is read only after the PDF has been checked.
    assertEquals("op 54: 2 0", s.G("<"));
    s.Fin();
  }

  @Test
  void DialogoDeImpresionYVisor() throws Exception {
    Limpiar("IMPRE2");
    Limpiar("IMPRE3");
    Limpiar("IMPRE4");
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea() + "\n" + Documento.Op54(5, "IMPRE4", 4, 1));
    // Cancels the first print dialog; the IMPRE4 check further down depends on this.
    MenuSisTest.Boton(s, MenuSisTest.Dialogo("Print"), "Cancel");
    assertEquals("op 54: 2 0", s.G("<"));
    s.G(Documento.Op54(5, "IMPRE2", 4, 1));
    MenuSisTest.Boton(s, MenuSisTest.Dialogo("Print"), "Print");
    assertEquals("op 54: 2 0", s.G("<"));
    try (PDDocument p = PDDocument.load(Impreso("IMPRE2"))) { assertEquals(3, p.getNumberOfPages()); }
    assertEquals(0, DirPDF.listFiles((x, n) -> n.startsWith("IMPRE4")).length);   // Cancel no imprime: su trabajo iria antes del IMPRE2

    s.G(Documento.Op54(4, "IMPRE3", 0, 1));
    Desplegar v = DesplegarTest.Visor();
    // Only the Imprimir item that belongs to this viewer window is clicked.
    s.Clic(Sesion.Uno(javax.swing.JMenuItem.class, m -> m.getText().equals("Imprimir") && m.getTopLevelAncestor() == v));
    try (PDDocument p = PDDocument.load(Impreso("IMPRE3"))) { assertEquals(3, p.getNumberOfPages()); }
    DesplegarTest.Menu(s, v, "Controles", "Terminar");
    // The op 54 reply comes only after the viewer is closed with Terminar.
    assertEquals("op 54: 8 0 0 0 0 0 0 0", s.G("<"));      // sin marca elegida
    s.Fin();
  }

  @Test
  void SinImpresora() throws Exception {                // CUPS no responde: el host sabe que no se imprimio
    HostELS h = new HostELS(0);
    ProcessBuilder b = new ProcessBuilder("java", "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), "Sisinf",
        "localhost:" + h.Puerto(), "PRUEBA");
    // CorreoTest.Libre supplies a port with nothing listening, so the child process cannot reach
    // any CUPS server.
    b.environment().put("CUPS_SERVER", "localhost:" + CorreoTest.Libre());
    Process p = b.inheritIO().start();
    try {
      h.Aceptar();
      h.Guion("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea());
      assertEquals("op 54: 2 7", h.Guion(Documento.Op54(1, "IMPRE5", 0, 1) + "\n<").get(0));
      h.Renglon("4 1");
      p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
    } finally {
      // destroyForcibly runs in finally, so the child process is always ended even if an assertion
      // above fails.
      p.destroyForcibly();
      h.Cerrar();
    }
  }
}
