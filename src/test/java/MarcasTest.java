/*
 * Checks marks over an image in a type-12 area. The image is built with op 60 marks 5 and 6 and op
 * 62 labels, registered in slot 1 and shown with op 72. Hovering over mark 6 must show its label
 * and, after waiting over it, report it through op 31. Clicking mark 5 must report its number
 * together with the row and column of the click within the field's 4 x 10 grid.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;

import org.junit.jupiter.api.Test;

// Marcas sobre una imagen en un area de tipo 12 (VSMAR): etiqueta al pasar y eleccion de una marca (op 31)
class MarcasTest {

  @Test
  void EtiquetaYEleccionDeMarca() throws Exception {
    Sesion s = new Sesion();
    String Ima = s.IMAE("50 2 @" + GraficaTest.Png()
        + "  60 5:2 0 12 15 0 10:2 10:2  62 5:2 r\"Zona A\" 0 0 0 0 0 0 0"
        + "  60 6:2 0 12 15 0 30:2 10:2  62 6:2 r\"Zona B\" 0 0 0 0 0 0 0");
    s.G("10 0 1 \"\"\n70 1:2 @" + Ima + "\n<\n"
        + Sesion.Area(1, 12, 1, 2, 6, 20, 0, "0 0", Sesion.SinTeclas, 0, 1).replace("0:2 0:2 0:2", "0:2 0:2 2:2")
        + Sesion.Campo(1, 1, 1, 1, 4, 10, 7, 0, 0, 0, "") + "20 1 2 1\n72 1 1:2 1:2 0 0\n21 0\n31 1 0 0");
    IMA i = ImagenTest.Mostrada(0, 0);
    VSMAR v = (VSMAR) Sisinf.PAN.Ven[0];
    Sesion.Esperar(() -> v.HayLec);
    // xd and yd are the offset of the drawn image inside the component; adding them makes the
    // mouse positions below image coordinates, matching the marks at 10, 10 and 30, 10.
    int xd = (Integer) Sesion.Valor(i, "xd"), yd = (Integer) Sesion.Valor(i, "yd");

    // Index 1 in Marca is the second mark declared, number 6.
    MAR b = (MAR) i.Marca.get(1);
    s.R.mouseMove(i.getLocationOnScreen().x + xd + 30, i.getLocationOnScreen().y + yd + 10);   // sobre la marca 6
    Sesion.Esperar(() -> b.pet);                                                               // su etiqueta
    String r = s.G("<");                                                                      // 2 s encima: se informa
    assertTrue(r.startsWith("op 31: 0 10 0 0 0 6 "), r);

    // A new op 31 read is started, and the test waits for HayLec before clicking, so the click
    // belongs to this read.
    s.G("31 1 0 0");
    Sesion.Esperar(() -> v.HayLec);
    s.Clic(i, xd + 10, yd + 10, InputEvent.BUTTON1_DOWN_MASK, 1);                               // clic en la marca 5
    r = s.G("<");
    assertTrue(r.startsWith("op 31: 0 10 0 1 0 5 "), r);
    // Row and column each come as two base-100 tokens, at positions 8-9 and 10-11 of the reply.
    int Ren = Integer.parseInt(r.split(" ")[8]) * 100 + Integer.parseInt(r.split(" ")[9]);
    int Col = Integer.parseInt(r.split(" ")[10]) * 100 + Integer.parseInt(r.split(" ")[11]);
    // The click's y is mapped onto the field's 4 rows; for example, with a height of 80 and y =
    // 30: 30 * 4 / 80 = 1.5, truncated to 1, plus 1 gives row 2.
    assertEquals(1 + (int) ((yd + 10) * 4.0 / i.getHeight()), Ren);
    assertEquals(1 + (int) ((xd + 10) * 10.0 / i.getWidth()), Col);
    s.Fin();
  }
}
