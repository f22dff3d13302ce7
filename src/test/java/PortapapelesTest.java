/*
 * Drives the visor with a Robot-backed Sesion through its Portapapeles and Guardar menus, then
 * checks what reached the system clipboard and the saved RTF, ASCII and PDF files. Ventas builds a
 * three-page document that the host guion sends through Sesion.G before the visor opens. Copies
 * and saves finish asynchronously, so every check polls with Sesion.Esperar. Seleccionar makes
 * right-button drag selections scaled to the view. In the PDF test, the Pagina3 fingerprint taken
 * from the first export must be stored before the single-page export compares against it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Desde el visor: copiar al portapapeles como RTF o ASCII (pagina, todas, seleccion) y guardar como RTF, ASCII o PDF
class PortapapelesTest {
  /**
   * JUnit supplies a fresh empty directory for each test, so the saved files never collide between
   * runs.
   */
  @TempDir File Dir;

  // Ventas con la ultima linea de cada pagina despues del ultimo avance
  static Documento Ventas(int Opciones, int Marco) {
    Documento c = new Documento(Opciones, Marco);
    // Each page carries "Ventas pag. i" and, after a second avance, "Final i", so assertions can
    // tell pages and lines apart by these strings alone.
    for (int i = 1; i <= 3; i++)
      c.Pagina("3 0" + Documento.Avance(36) + Documento.Texto(48, "Ventas pag. " + i) + Documento.Avance(14)
          + Documento.Texto(48, "Final " + i), 0);
    return c;
  }

  /**
   * Throws when the clipboard holds no text, which the Esperar lambdas catch and treat as not
   * ready yet.
   */
  static String Portapapeles() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  static String XClip(String Tipo) throws Exception {          // lo que ven los demas programas
    // xclip reads the given target as other programs see it, which is the only way this test
    // reaches the text/rtf flavor.
    Process p = new ProcessBuilder("xclip", "-selection", "clipboard", "-t", Tipo, "-o").start();
    // The output is read fully before waitFor, so a full pipe cannot block xclip; ISO-8859-1 keeps
    // one char per byte and leaves RTF escapes intact.
    String s = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
    p.waitFor();
    return s;
  }

  // Seleccion con el boton derecho de y0 a y1 puntos
  static void Seleccionar(Sesion s, Edicion e, int Desde, int Hasta) {
    // FacRed scales document points to pixels; with f = 1.5, Desde 20 and Hasta 45 give y0 = 30
    // and y1 = 67.
    double f = (Double) Sesion.Valor(e, "FacRed");
    int y0 = (int) (Desde * f), y1 = (int) (Hasta * f);
    java.awt.Point p = e.getLocationOnScreen();
    s.R.mouseMove(p.x + 5, p.y + y0);
    s.R.mousePress(InputEvent.BUTTON3_DOWN_MASK);
    // Moves in 4-pixel steps while x grows from 5 to about 400*f+5, so the drag sweeps diagonally;
    // the +1 in the divisor avoids division by zero when Desde equals Hasta.
    for (int y = y0; y <= y1; y += 4) s.R.mouseMove(p.x + (int) (400 * f) * (y - y0) / (y1 - y0 + 1) + 5, p.y + y);
    s.R.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
  }

  @Test
  void CopiarAlPortapapeles() throws Exception {
    Sesion s = new Sesion();
    Documento c = Ventas(0x10, 0);                          // la primera con una linea 19, un texto con llaves y una imagen
    String p1 = c.Paginas.get(0);
    // Keeps page 1 without its first five and last two characters, wraps it in another head and
    // tail, and appends "Nota {a}", whose braces the RTF check expects escaped.
    c.Paginas.set(0, "1 3 0 25 0 4800:3 0:3 1000:3" + p1.substring(5, p1.length() - 2) + Documento.Texto(300, "Nota {a}")
        + " 9 0:2 60:2 40:2 30000:3 0:3 0 2");
    c.Imagenes.add(1);
    // Everything goes in one G call so the image load precedes the document that uses it; Cuadros
    // gives a 60x40 image, red left and blue right.
    s.G("10 0 1 \"\"\n70 1:2 @" + Sesion.IMAE(Sesion.Cuadros(60, 40), "png", 2) + "\n<\n" + c.Linea() + "\n" + Documento.Op54(4, "CLIP01", 0, 1));
    Desplegar d = DesplegarTest.Visor();
    DesplegarTest.Menu(s, d, "Portapapeles", "Todas las páginas como ASCII");
    // The all-pages copy is complete only once the last page's "Final 3" has arrived.
    Sesion.Esperar(() -> { try { return Portapapeles().contains("Final 3"); } catch (Exception e) { return false; } });
    String t = Portapapeles();
    assertTrue(t.contains("Ventas pag. 1") && t.contains("Final 1") && t.contains("Ventas pag. 2"), t);

    DesplegarTest.Menu(s, d, "Portapapeles", "Página actual como RTF");
    Sesion.Esperar(() -> { try { return XClip("text/rtf").startsWith("{\\rtf1"); } catch (Exception e) { return false; } });
    String r = XClip("text/rtf");
    // The current page is page 1, so "Final 1" must appear and "pag. 2" must not; "[B@" would
    // reveal a byte array printed with its default toString.
    assertTrue(r.contains("Courier New;") && !r.contains("[B@") && r.contains("Final 1") && !r.contains("pag. 2"), r);
    // \picwgoal and \pichgoal are the RTF picture's target width and height in twips.
    assertTrue(!r.contains(")") && r.contains("Nota \\{a\\}") && r.contains("\\picwgoal1200\\pichgoal795"), r);

    Edicion e = DesplegarTest.Hoja(d);                     // seleccion: el primer renglon
    // Points 20 to 45 cover only the first line, "Ventas pag. 1".
    Seleccionar(s, e, 20, 45);
    DesplegarTest.Menu(s, d, "Portapapeles", "Selección como ASCII");
    // The clipboard still holds the all-pages text, so the wait ends when "Final 3" disappears,
    // that is, when the selection replaces it.
    Sesion.Esperar(() -> { try { return !Portapapeles().contains("Final 3"); } catch (Exception x) { return false; } });
    t = Portapapeles();
    assertTrue(t.contains("Ventas pag. 1") && !t.contains("Final 1"), t);
    Seleccionar(s, e, 20, 60);                              // copiar quita la seleccion; hasta abajo del ultimo avance
    DesplegarTest.Menu(s, d, "Portapapeles", "Selección como RTF");
    Sesion.Esperar(() -> { try { return XClip("text/rtf").startsWith("{\\rtf1") && !XClip("text/rtf").contains("Final 1"); } catch (Exception x) { return false; } });
    assertTrue(XClip("text/rtf").contains("Ventas pag. 1"), XClip("text/rtf"));
    Seleccionar(s, e, 20, 100);                             // hasta abajo del ultimo renglon
    DesplegarTest.Menu(s, d, "Portapapeles", "Selección como ASCII");
    Sesion.Esperar(() -> { try { return Portapapeles().contains("Final 1"); } catch (Exception x) { return false; } });
    assertTrue(Portapapeles().contains("Ventas pag. 1"));
    // The trailing "<" reads the reply still pending for the guion's last operation before Fin
    // ends the session.
    DesplegarTest.Menu(s, d, "Controles", "Terminar");
    s.G("<");
    s.Fin();
  }

  @Test
  void GuardarComoRTFASCIIYPDF() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Ventas(0x31, 1).Linea() + "\n" + Documento.Op54(4, "ARCH01", 0, 1));
    Desplegar d = DesplegarTest.Visor();
    File rtf = new File(Dir, "ventas.rtf"), txt = new File(Dir, "ventas.txt");
    // Saving all pages as RTF must include the last page's "Final 3".
    Guardar(s, d, "Todas las páginas como RTF", rtf);
    String r = new String(Files.readAllBytes(rtf.toPath()), "ISO-8859-1");
    assertTrue(r.startsWith("{\\rtf1") && r.contains("Courier New;") && r.contains("Final 3"), r);
    Guardar(s, d, "Página actual como ASCII", txt);
    String a = new String(Files.readAllBytes(txt.toPath()), "ISO-8859-1");
    assertTrue(a.contains("Ventas pag. 1") && a.contains("Final 1") && !a.contains("pag. 2"), a);

    // Clicks near the top right of the page, then Shift+L opens the "Lista de páginas" dialog.
    s.Clic(DesplegarTest.Hoja(d), DesplegarTest.Hoja(d).getWidth() - 40, 40, InputEvent.BUTTON1_DOWN_MASK, 1);
    s.Tecla(java.awt.event.KeyEvent.VK_SHIFT, java.awt.event.KeyEvent.VK_L);      // lista: paginas 1 y 3
    javax.swing.JDialog l = Sesion.Uno(javax.swing.JDialog.class, x -> x.getTitle().startsWith("Lista de páginas"));
    s.Clic(Sesion.Uno(javax.swing.JRadioButton.class, x -> x.getText().equals("Lista")));
    // tx is the dialog's private array of text fields, read by reflection; the four fields get 1,
    // 1, 3, 3.
    javax.swing.JTextField[] t = (javax.swing.JTextField[]) Sesion.Valor(l, "tx");
    String[] v = {"1", "1", "3", "3"};
    // End followed by a single Backspace removes only the last character of each field before the
    // new value is typed.
    for (int i = 0; i < 4; i++) { s.Clic(t[i]); s.Tecla(java.awt.event.KeyEvent.VK_END); s.Tecla(java.awt.event.KeyEvent.VK_BACK_SPACE); s.Escribir(v[i]); }
    l.dispatchEvent(new java.awt.event.WindowEvent(l, java.awt.event.WindowEvent.WINDOW_CLOSING));

    File pdf = new File(Dir, "todas.pdf"), una = new File(Dir, "una.pdf");
    // With the list limited to pages 1 and 3, "all pages" yields a two-page PDF.
    Guardar(s, d, "Todas las páginas como PDF", pdf);
    try (org.apache.pdfbox.pdmodel.PDDocument p = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
      assertEquals(2, p.getNumberOfPages());
      // Index 1 is the PDF's second page, which is document page 3.
      Pagina3 = Huella(new org.apache.pdfbox.rendering.PDFRenderer(p).renderImage(1));
      java.awt.image.BufferedImage b = new org.apache.pdfbox.rendering.PDFRenderer(p).renderImage(1);
      int w = b.getWidth(), h = b.getHeight();                                      // el marco completo
      // A dark pixel near the middle of each edge shows the frame around the whole page.
      assertTrue(Oscuro(b, w / 2, 5) && Oscuro(b, 5, h / 2) && Oscuro(b, w - 10, h / 2) && Oscuro(b, w / 2, h - 10));
    }
    // Two page advances move the view from page 1 to page 3.
    DesplegarTest.Menu(s, d, "Páginas", "Avance de Página");
    DesplegarTest.Menu(s, d, "Páginas", "Avance de Página");
    Sesion.Esperar(() -> DesplegarTest.Hoja(d).NumPag() == 3);
    Guardar(s, d, "Página actual como PDF", una);
    try (org.apache.pdfbox.pdmodel.PDDocument p = org.apache.pdfbox.pdmodel.PDDocument.load(una)) {
      assertEquals(1, p.getNumberOfPages());
      // An equal fingerprint shows that the single-page PDF holds page 3.
      assertEquals(Pagina3, Huella(new org.apache.pdfbox.rendering.PDFRenderer(p).renderImage(0)));   // es la pagina 3
    }
    DesplegarTest.Menu(s, d, "Controles", "Terminar");
    s.G("<");
    s.Fin();
  }

  static void Guardar(Sesion s, Desplegar d, String Opcion, File f) {   // menu Guardar y el archivo f
    DesplegarTest.Menu(s, d, "Guardar", Opcion);
    s.Elegir(f);
    // A non-empty file is not necessarily finished, so the second of sleep that follows gives the
    // writer time to complete.
    Sesion.Esperar(() -> f.length() > 0);
    Sesion.Dormir(1000);
  }

  /**
   * JUnit creates a new instance for each test method, so this value is meaningful only within
   * GuardarComoRTFASCIIYPDF.
   */
  long Pagina3;

  static long Huella(java.awt.image.BufferedImage b) {   // suma de la zona del texto
    long n = 0;
    // Sums the blue byte, weighted by x+y, over the left half and top eighth; a blue 255 at (2,3)
    // adds 1275, so the sum depends on where the ink is, not only on how much.
    for (int x = 0; x < b.getWidth() / 2; x++) for (int y = 0; y < b.getHeight() / 8; y++) n += (b.getRGB(x, y) & 255) * (x + y);
    return n;
  }

  static boolean Oscuro(java.awt.image.BufferedImage b, int x0, int y0) {   // hay una linea oscura cerca del borde
    // Scans a box of up to 40x40 pixels around (x0,y0), clipped to the image, for any pixel whose
    // blue byte is below 100.
    for (int x = Math.max(0, x0 - 20); x < Math.min(b.getWidth(), x0 + 20); x++)
      for (int y = Math.max(0, y0 - 20); y < Math.min(b.getHeight(), y0 + 20); y++)
        if ((b.getRGB(x, y) & 255) < 100) return true;
    return false;
  }
}
