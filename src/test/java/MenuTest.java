/*
 * Checks choosing an option in menu areas of type 3, 4 and 11. Each test declares an area, starts
 * a read with op 31 and compares the op 31 reply. Leyendo waits until window na is reading. Clic
 * turns a field's row and column into pixels with the window's MuX and MuY.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

// Eleccion de una opcion en menus de tipo 3 (VSMOP), 4 (VSMVA) y 11 (VSSel)
class MenuTest {

  VS Leyendo(int na) {
    Sesion.Esperar(() -> Sisinf.PAN.Ven != null && Sisinf.PAN.Ven[na] != null && Sisinf.PAN.Ven[na].HayLec);
    return Sisinf.PAN.Ven[na];
  }

  void Clic(Sesion s, VS v, int nc) {                   // Clic sobre el campo nc (1..)
    CS c = v.Area.Campo[nc - 1];
    // x lands 4 pixels inside the field's first column; y adds half of MuY(1) to MuY(c.R), so it
    // falls inside the row rather than on its top edge.
    s.Clic(v, v.MuX(c.C) + 4, v.MuY(c.R) + v.MuY(1) / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  @Test
  void OpcionesConLetra() throws Exception {            // Secuencia B del protocolo
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 3, 2, 5, 3, 40, 0, "0 0", Sesion.SinTeclas, 0, 4)
        + "14 1 1:2  0 2 1 1 4 0 1 0 65 0 \"\"\n14 1 2:2  0 4 1 20 5 0 20 0 0 1 \"Si\"\n"
        + "14 1 3:2  1 2 1 1 4 0 1 0 66 0 \"\"\n14 1 4:2  1 4 1 20 5 0 20 0 0 1 \"No\"\n"
        + "20 1 2 1\n21 0\n30 1\n31 1 0 6  1:2 1:2 3:2");
    Leyendo(0);
    // Typing the letter b picks an option; the arrow-and-Enter path below must give the same
    // reply.
    s.Escribir("b");
    assertEquals("op 31: 0 7 0 0 2 0 3", s.G("<"));
    VS.PonerInf(16);                                     // el codigo del raton sobre una opcion quedo en la cola
    s.G("31 1 0 6  1:2 1:2 3:2");
    VS v = Leyendo(0);
    s.Tecla(KeyEvent.VK_DOWN);
    s.Tecla(KeyEvent.VK_ENTER);
    // Waits for HayLec to go false, so the reply is read only after the read has ended.
    Sesion.Esperar(() -> !v.HayLec);
    assertEquals("op 31: 0 7 0 0 2 0 3", s.G("<"));
    s.Fin();
  }

  @Test
  void MenuDeVariables() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 4, 2, 5, 6, 40, 0, "0 0", Sesion.SinTeclas, 0, 5)
        + Sesion.Campo(1, 1, 0, 2, 1, 20, 8, 0, 20, 0, "Nombre")
        + Sesion.Campo(1, 2, 1, 0, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 3, 1, 2, 1, 20, 5, 0, 20, 0, "Uno")
        + Sesion.Campo(1, 4, 2, 0, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 5, 2, 2, 1, 20, 5, 0, 20, 0, "Dos")
        + "20 1 2 1\n21 0\n30 1\n31 1 0 7  0 2:2 2:2 4:2");
    VS v = Leyendo(0);
    Clic(s, v, 5);
    assertEquals("op 31: 0 7 0 0 2 0 4", s.G("<"));
    // This read differs from the first only in its second value (1 instead of 0), and the click on
    // header field 1 then gets a different kind of reply.
    s.G("31 1 1 7  0 2:2 2:2 4:2");
    Leyendo(0);
    Clic(s, v, 1);                                      // encabezado
    assertEquals("op 31: 0 8 9 0 1 0 2 1", s.G("<"));
    s.Fin();
  }

  @Test
  void MenuDeImagenes() throws Exception {
    Sesion s = new Sesion();
    String Ima = Sesion.IMAE(Sesion.Cuadros(60, 40), "png", 2);
    s.G("10 0 1 \"\"\n70 1:2 @" + Ima + "\n<\n70 2:2 @" + Ima + "\n<\n"
        + Sesion.Area(1, 11, 2, 5, 6, 40, 0, "0 0", Sesion.SinTeclas, 0, 4)
        + Sesion.Campo(1, 1, 0, 0, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 2, 0, 2, 4, 10, 6, 0, 0, 0, "")
        + Sesion.Campo(1, 3, 0, 14, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 4, 0, 16, 4, 10, 6, 0, 0, 0, "")
        + "20 1 2 1\n72 1 2:2 1:2 3 0\n72 1 4:2 2:2 3 0\n21 0\n30 1\n31 1 0 7  1 1:2 1:2 3:2");
    VS v = Leyendo(0);
    // Campo[3] is the fourth field, the one showing slot 2's image; the test clicks its centre.
    IMA i = v.Area.Campo[3].ima;
    s.Clic(i, i.getWidth() / 2, i.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
    assertEquals("op 31: 0 7 0 0 2 0 3", s.G("<"));
    s.Fin();
  }
}
