/*
 * Checks that images can be registered in numbered slots with op 70, shown in the fields of a
 * type-9 area with op 72, and deleted with op 71. AreaImagenes builds the script that declares the
 * area and its image fields. Mostrada waits until each field's image component is on screen. The
 * test then inspects that component through reflected fields (wd, hd, totz), its scroll bars and
 * mouse clicks, and finally checks that deletion is refused until the area is gone.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;

import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

// Registrar y borrar imagenes (ops 70, 71) y mostrarlas en campos de un area de tipo 9 (op 72)
class ImagenTest {

  /**
   * Polls until the whole chain Ven[na].Area.Campo[nc].ima exists and is showing; each null check
   * comes before the next dereference, so polling before the area is built does not throw. na and
   * nc are zero-based array indexes.
   */
  static IMA Mostrada(int na, int nc) {
    Sesion.Esperar(() -> Sisinf.PAN.Ven != null && Sisinf.PAN.Ven[na] != null && Sisinf.PAN.Ven[na].Area.Campo[nc] != null && Sisinf.PAN.Ven[na].Area.Campo[nc].ima != null
        && Sisinf.PAN.Ven[na].Area.Campo[nc].ima.isShowing());
    return Sisinf.PAN.Ven[na].Area.Campo[nc].ima;
  }

  // Area 1 de tipo 9 con n campos de imagen (tipo 7) de 10 x 4 celdas, uno al lado del otro
  static String AreaImagenes(int Tipo, int n) {
    // The area is 12 * n + 2 columns wide because each 10-wide field starts 12 columns after the
    // previous one; for n = 4 the fields start at columns 1, 13, 25 and 37, and the area is 50
    // wide.
    StringBuilder g = new StringBuilder(Sesion.Area(1, Tipo, 1, 2, 6, 12 * n + 2, 0, "0 0", Sesion.SinTeclas, 0, n));
    for (int i = 1; i <= n; i++) g.append(Sesion.Campo(1, i, 1, 1 + 12 * (i - 1), 4, 10, 7, 0, 0, 0, ""));
    return g + "20 1 2 1\n21 0\n";
  }

  @Test
  void RegistrarMostrarYBorrar() throws Exception {
    Sesion s = new Sesion();
    String Chica = Sesion.IMAE(Sesion.Cuadros(40, 20), "png", 2);
    String Grande = Sesion.IMAE(Sesion.Cuadros(600, 400), "jpg", 1);
    s.G("10 0 1 \"\"");
    // Slot 1 is registered here so that the identical request on the next line finds it taken.
    assertEquals("op 70: 2 0", s.G("70 1:2 @" + Chica + "\n<"));
    assertEquals("op 70: 2 2", s.G("70 1:2 @" + Chica + "\n<"));      // ocupada
    assertEquals("op 70: 2 1", s.G("70 1001:2 @" + Chica + "\n<"));   // fuera de 1..1000
    assertEquals("op 70: 2 0", s.G("70 2:2 @" + Grande + "\n<"));
    assertEquals("op 70: 2 0", s.G("70 3:2 @" + Grande + "\n<"));
    assertEquals("op 70: 2 0", s.G("70 4:2 @" + Grande + "\n<"));
    // Each op 72 gives one field a different mode value, and the checks below expect, in order,
    // field 0 enlarged, field 1 reduced, field 2 at natural size with bars, and field 3 zoomable.
    s.G(AreaImagenes(9, 4) + "72 1 1:2 1:2 1 0\n72 1 2:2 2:2 2 0\n72 1 3:2 3:2 24 0\n72 1 4:2 4:2 16 50\n22 0:2");

    IMA a = Mostrada(0, 0), r = Mostrada(0, 1), b = Mostrada(0, 2), z = Mostrada(0, 3);
    int w = a.getWidth(), h = a.getHeight();
    int wd = (Integer) Sesion.Valor(a, "wd"), hd = (Integer) Sesion.Valor(a, "hd");
    // The 40 x 20 image must fit inside the field and touch at least one of its sides, so it is
    // scaled up without changing its proportions.
    assertTrue(wd <= w && hd <= h && (wd == w || hd == h), wd + "x" + hd + " en " + w + "x" + h);  // ampliada al campo
    assertTrue((Integer) Sesion.Valor(r, "wd") <= w && (Integer) Sesion.Valor(r, "hd") <= h);     // reducida al campo
    assertEquals(600, b.ImaD.getWidth(null));                                                    // tamaño natural con barras
    // The 600-pixel-wide image is wider than the field, so a JScrollBar must appear whose parent
    // is that same component.
    Sesion.Esperar(() -> !Sesion.Todos(JScrollBar.class, x -> x.getParent() == b).isEmpty());
    // A left click in the centre must raise totz to 1, and the right click that follows must bring
    // it back to 0 or below.
    s.Clic(z, z.getWidth() / 2, z.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK, 1);             // acercamiento continuo
    Sesion.Esperar(() -> (Integer) Sesion.Valor(z, "totz") == 1);
    s.Clic(z, z.getWidth() / 2, z.getHeight() / 2, InputEvent.BUTTON3_DOWN_MASK, 1);
    Sesion.Esperar(() -> (Integer) Sesion.Valor(z, "totz") <= 0);

    assertEquals("op 71: 2 3", s.G("71 1:2\n<"));          // en uso
    // Deletion succeeds only after op 23 1, so op 71 refuses while the image is still shown in a
    // field.
    s.G("23 1");
    assertEquals("op 71: 2 0", s.G("71 1:2\n<"));
    assertEquals("op 71: 2 2", s.G("71 1:2\n<"));          // ya vacia
    s.Fin();
  }
}
