/*
 * Sends presentation ops through the host guion and checks the results in Pantalla's static fields
 * and in pixels read by the Robot: the color table, the cell size, the op 16 reply, a background
 * image, and op 11 restoring the defaults.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;

import org.junit.jupiter.api.Test;

// Presentacion: colores, tamaño, medidas de la celda e icono de fondo (ops 8, 9, 10, 11, 16, 99)
class PresentacionTest {

  static boolean Parecido(Color a, Color b) {
    // Tolerates screen rounding; (250,130,5) against (255,128,0) differs by 5+2+5 = 12, under the
    // limit of 60.
    return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 60;
  }

  @Test
  void PresentacionColoresYFondo() throws Exception {
    Sesion s = new Sesion();
    s.G("8 20 255:2 128:2 0:2\n9 30:2 100:2\n10 20 1 \"Título\"");
    // Ops take effect asynchronously, so the window title is polled before any field is read.
    Sesion.Esperar(() -> "Título".equals(Sisinf.PAN.getTitle()));
    assertEquals(new Color(255, 128, 0), Pantalla.TColorDes[20]);
    assertEquals(100, Pantalla.TColP);
    assertEquals(30, Pantalla.TRenP);
    PBase pb = Sisinf.PAN.SacarPBase();
    Point p = pb.getLocationOnScreen();
    assertTrue(Parecido(new Color(255, 128, 0), s.R.getPixelColor(p.x + 5, p.y + 2)));

    String r = s.G("16\n<");
    assertEquals("op 16: 3 " + (int) Pantalla.AvanceX + " " + (int) Pantalla.AvanceY, r);
    // The drawing area must fit at least 100 columns and 30 rows of the reported advance.
    assertTrue(Pantalla.AvanceX * 100 <= Pantalla.PBx && Pantalla.AvanceY * 30 <= Pantalla.PBy);

    s.G("99 @" + Imagen());
    // Cuadros is red on the left half and blue on the right half, so the sample points a quarter
    // and three quarters across must match.
    Sesion.Esperar(() -> Parecido(Color.RED, s.R.getPixelColor(p.x + Pantalla.PBx / 4, p.y + Pantalla.PBy / 2))
        && Parecido(Color.BLUE, s.R.getPixelColor(p.x + Pantalla.PBx * 3 / 4, p.y + Pantalla.PBy / 2)));

    s.G("11");
    Sesion.Esperar(() -> "Sisinf Internet".equals(Sisinf.PAN.getTitle()));
    assertNull(Sisinf.PAN.Ven);
    assertEquals(80, Pantalla.TColP);
    s.Fin();
  }

  String Imagen() throws Exception {
    java.io.File f = java.io.File.createTempFile("fondo", ".png");
    javax.imageio.ImageIO.write(Sesion.Cuadros(400, 300), "png", f);
    return f.getAbsolutePath();
  }
}
