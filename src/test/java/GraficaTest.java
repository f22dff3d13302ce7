/*
 * Builds IMAE scripts for charts and drawn formats, loads each with op 70, shows them in an image
 * area, and checks pixels of the displayed BufferedImage. Dato and Serie build the point and
 * series pieces shared by the chart scripts. Colores and Color inspect results, and Png supplies a
 * 40x20 picture file to embed after @. ReglasDeLasGraficas checks the error codes for bad scripts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

// Graficas que arma el host con datos (ops 10-18 de IMAE) y formatos dibujados (ops 20-28, 50-53)
class GraficaTest {

  /**
   * One op 16 point with value v, label Let and colour Color; the zeros fill fields the tests keep
   * fixed.
   */
  static String Dato(int v, String Let, int Color) { return " 16 0  0 0 0 0 0 0 0 " + v + " 0 0 0 0 r\"" + Let + "\" " + Color + " 0 0:2"; }

  /**
   * An op 15 series header followed by three points with the values 30, 55 and 20.
   */
  static String Serie(String Let, int Color) { return " 15 r\"" + Let + "\" " + Color + " 0" + Dato(30, "Ene", Color) + Dato(55, "Feb", Color) + Dato(20, "Mar", Color); }

  /**
   * Visits every pixel; more than 3 distinct colours is taken as a sign that a chart drew more
   * than its background.
   */
  static int Colores(BufferedImage b) {
    Set<Integer> c = new HashSet<Integer>();
    for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) c.add(b.getRGB(x, y));
    return c.size();
  }

  /**
   * fx and fy are fractions of the size; fx 0.25 on a 200-pixel image reads column 50.
   */
  static Color Color(BufferedImage b, double fx, double fy) { return new Color(b.getRGB((int) (fx * b.getWidth()), (int) (fy * b.getHeight()))); }

  @Test
  void GraficasYFormatos() throws Exception {
    Sesion s = new Sesion();
    // Four charts (types 1 to 4), a 200x100 format with shapes, text and an embedded picture, and
    // a picture cropped by op 52.
    String[] g = {
      "10 1 r\"Pastel\" r\"2026\" r\"\" r\"\"" + Dato(30, "Ene", 9) + Dato(50, "Feb", 10) + Dato(20, "Mar", 12) + " 17",
      "10 2 r\"Barras\" r\"\" r\"Mes\" r\"Monto\" 12 3" + Serie("2025", 9) + Serie("2026", 12) + " 17",
      "10 3 r\"Lineas\" r\"\" r\"Mes\" r\"Monto\" 14 15 0 9 12 0 0" + Serie("2025", 9) + Serie("2026", 12) + " 17",
      "10 4 r\"Histograma\" r\"\" r\"Mes\" r\"Monto\" 18 20 99:2 50:2 0:2" + Serie("2026", 20) + " 17",
      "20 200:2 100:2 15  27 2  23 10:2 10:2 50:2 30:2 0 0 12 0:2  24 150:2 50:2 20:2 0:2 360:2 0 0 10 0:2"
          + "  21 0:2 90:2 200:2 90:2 10 0 0 0  22 80:2 90:2 110:2 90:2 95:2 60:2 0 0 14 0:2"
          + "  25 100:2 20:2 30:2 10:2 0:2 360:2 0 0 9 0:2  28 2 0 20  26 120:2 10:2 0 r\"Hola\" 1 12 60:2 16 0 0 0"
          + "  51 0 20:2 60:2 40:2 20:2 16 0:2 2 @" + Png(),
      "50 2 @" + Png() + "  52 20:2 0:2 20:2 20:2  53 1"};
    StringBuilder Guion = new StringBuilder("10 0 1 \"\"\n");
    // Image i+1 is loaded by op 70, and a < follows each load so its reply is read.
    for (int i = 0; i < g.length; i++) Guion.append("70 " + (i + 1) + ":2 @" + s.IMAE(g[i]) + "\n<\n");
    Guion.append(ImagenTest.AreaImagenes(9, g.length));
    // Op 72 places image i+1 in field i+1 of area 1.
    for (int i = 0; i < g.length; i++) Guion.append("72 1 " + (i + 1) + ":2 " + (i + 1) + ":2 3 0\n");
    // s.H.Guion returns one reply per <, and every reply must be 2 0.
    for (String r : s.H.Guion(Guion.toString())) assertEquals("op 70: 2 0", r);

    for (int i = 0; i < 4; i++) assertTrue(Colores((BufferedImage) ImagenTest.Mostrada(0, i).ImaD) > 3, "grafica " + (i + 1));
    BufferedImage f = (BufferedImage) ImagenTest.Mostrada(0, 4).ImaD;
    // Points are in format units on 200x100. (35,25) lies inside the op 23 rectangle at 10,10 of
    // size 50x30.
    assertEquals(Color.RED, Color(f, 35 / 200.0, 25 / 100.0));           // rectangulo
    // (150,50) is the centre given to op 24.
    assertEquals(new Color(0, 255, 0), Color(f, 150 / 200.0, 50 / 100.0)); // circulo
    // (50,70) lies in the op 51 picture box at 20,60 of size 40x20.
    assertEquals(Color.BLUE, Color(f, 50 / 200.0, 70 / 100.0));             // imagen en el formato
    BufferedImage r = (BufferedImage) ImagenTest.Mostrada(0, 5).ImaD;
    assertEquals(Color.BLUE, Color(r, 0.5, 0.5));                          // parte recortada
    s.Fin();
  }

  @Test
  void ReglasDeLasGraficas() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"");
    assertEquals("op 70: 2 70", s.G("70 1:2 @" + s.IMAE("17") + "\n<"));                       // no empieza con 10, 18, 20 o 50
    String r = s.G("70 2:2 @" + s.IMAE("10 1 r\"P\" r\"\" r\"\" r\"\"" + Serie("S", 9) + " 17") + "\n<");
    // Parses the number after the last space and accepts any code from 51 to 59.
    int c = Integer.parseInt(r.substring(r.lastIndexOf(' ') + 1));
    assertTrue(c >= 51 && c <= 59, r);                                                         // serie en un pastel
    assertEquals("op 70: 2 4", s.G("70 3:2 @" + s.IMAE("20 10:2 10:2 15 99") + "\n<"));         // operacion desconocida
    s.Fin();
  }

  @Test
  void CasosLimite() throws Exception {
    Sesion s = new Sesion();
    String[] g = {
      "10 2 r\"\" r\"\" r\"\" r\"\"" + Serie("2026", 9) + " 17",                                   // barras en un campo de un renglon
      "20 200:2 100:2 15  26 120:2 10:2 0 r\"Hola\" 1 12 1:2 16 0 0 0",                                // texto en un ancho de 1
      "20 200:2 100:2 15  51 0 20:2 60:2 0:2 0:2 16 0:2 2 @" + Png(),                                // imagen de su tamaño
      "50 2 @" + Png() + "  60 7:2 0 4 15 0 25:2 5:2  52 20:2 0:2 20:2 20:2",                         // marca dentro del recorte
      "10 4 r\"\" r\"\" r\"\" r\"\" 18 20 99:2 50:2 0:2 15 r\"S\" 20 0" + Dato(30, "Ene", 20) + Dato(30, "Feb", 20) + " 17"};   // todos iguales
    StringBuilder Guion = new StringBuilder("10 0 1 \"\"\n");
    for (int i = 0; i < g.length; i++) Guion.append("70 " + (i + 1) + ":2 @" + s.IMAE(g[i]) + "\n<\n");
    // Five fields placed 12 columns apart; the first is one row tall and the others four rows.
    Guion.append(Sesion.Area(1, 9, 1, 2, 6, 62, 0, "0 0", Sesion.SinTeclas, 0, g.length));
    for (int i = 1; i <= g.length; i++) Guion.append(Sesion.Campo(1, i, 1, 1 + 12 * (i - 1), i == 1 ? 1 : 4, 10, 7, 0, 0, 0, ""));
    Guion.append("20 1 2 1\n21 0\n");
    for (int i = 0; i < g.length; i++) Guion.append("72 1 " + (i + 1) + ":2 " + (i + 1) + ":2 3 0\n");
    for (String r : s.H.Guion(Guion.toString())) assertEquals("op 70: 2 0", r);

    // The first two images only have to be shown.
    for (int i = 0; i < 2; i++) ImagenTest.Mostrada(0, i);
    assertEquals(Color.BLUE, Color((BufferedImage) ImagenTest.Mostrada(0, 2).ImaD, 50 / 200.0, 30 / 100.0));   // Y desde abajo: renglones 20 a 40
    // The mark inside the crop is kept: TotMar is 1.
    assertEquals(1, ImagenTest.Mostrada(0, 3).TotMar);
    BufferedImage h = (BufferedImage) ImagenTest.Mostrada(0, 4).ImaD;
    // No pixel in the histogram's top row may have the colour 99,50,0 given in its header.
    for (int x = 0; x < h.getWidth(); x++) assertTrue(h.getRGB(x, 0) != new Color(99, 50, 0).getRGB(), "serie en la orilla");
    s.Fin();
  }

  /**
   * Writes to a new temporary file and returns its absolute path for use after @.
   */
  static String Png() throws Exception {
    java.io.File f = java.io.File.createTempFile("cuadros", ".png");
    javax.imageio.ImageIO.write(Sesion.Cuadros(40, 20), "png", f);
    return f.getAbsolutePath();
  }
}
