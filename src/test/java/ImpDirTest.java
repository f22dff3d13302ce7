/*
 * Checks op 68, which builds a listing: option 1 opens it under a name, option 2 adds a line and
 * option 3 closes it. Listado sends that sequence and returns the reply to the close. One test
 * prints to the cups-pdf queue and measures the rendered text lines; the other names a missing
 * printer and expects an error reply, yet the .lst file is still written.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Impresora directa (op 68): el listado va a DirImpDir/NOMBRE.lst y se imprime en la impresora de Directa= (ElsRtf)
class ImpDirTest {
  @TempDir File Dir;

  String Listado(Sesion s, String Nombre) throws Exception {
    assertEquals("op 68: 2 0", s.G("68 1 \"" + Nombre + "\"\n<"));
    assertEquals("op 68: 2 0", s.G("68 2 \"Primera linea\"\n<"));
    assertEquals("op 68: 2 0", s.G("68 2 \"Año 2026\"\n<"));
    return s.G("68 3 \"\"\n<");
  }

  @Test
  void ImprimirListado() throws Exception {
    // Removes any earlier LISTA1 PDFs so that ImprimirTest.Impreso cannot pick up output from a
    // previous run.
    ImprimirTest.Limpiar("LISTA1");
    Sesion s = new Sesion("Directa=,PDF," + Dir);
    assertEquals("op 68: 2 0", Listado(s, "LISTA1"));
    // Every line ends in CR LF and the listing ends in a form feed; ISO-8859-1 keeps ñ as a single
    // byte.
    assertArrayEquals("Primera linea\r\nAño 2026\r\n\f".getBytes("ISO-8859-1"), Files.readAllBytes(new File(Dir, "LISTA1.lst").toPath()));
    try (PDDocument p = PDDocument.load(ImprimirTest.Impreso("LISTA1"))) {
      java.awt.image.BufferedImage b = new org.apache.pdfbox.rendering.PDFRenderer(p).renderImageWithDPI(0, 100);
      java.util.List<Integer> Largo = new java.util.ArrayList<Integer>();   // ancho impreso de cada renglon
      boolean En = false;
      // Scans the top sixth of the page at 100 dpi; for each pixel row it finds the rightmost
      // pixel whose low byte is at most 128, so a run of consecutive dark rows counts as one
      // printed line, and Largo keeps that line's widest right edge.
      for (int y = 0; y < b.getHeight() / 6; y++) {
        int x = b.getWidth() - 1;
        while (x >= 0 && (b.getRGB(x, y) & 255) > 128) x--;
        if (x >= 0 && !En) Largo.add(0);
        if (x >= 0) Largo.set(Largo.size() - 1, Math.max(Largo.get(Largo.size() - 1), x));
        En = x >= 0;
      }
      assertEquals(2, Largo.size());
      // The second line must reach past half the width of the first, which shows that "Año 2026"
      // was not cut off at the ñ.
      assertTrue(Largo.get(1) > Largo.get(0) / 2, Largo.toString());      // "Año 2026" completo
    }
    s.Fin();
  }

  @Test
  void ImpresoraInexistente() throws Exception {
    Sesion s = new Sesion("Directa=,NOEXISTE," + Dir);
    assertEquals("op 68: 34 8 \"No existe impresora especificada\"", Listado(s, "LISTA2"));
    assertTrue(new File(Dir, "LISTA2.lst").exists());
    s.Fin();
  }
}
