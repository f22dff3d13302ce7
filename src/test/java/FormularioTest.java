/*
 * Tests data entry in input areas. Each script opens a screen, defines areas and fields with
 * Sesion.Area and Sesion.Campo, and starts a read with op 31. The test then types or clicks and
 * compares the op 31 reply. Leyendo comes before every input, so keys are not sent before the read
 * has begun. Replies quote each field's text after its length, such as 4 "Peña"; the keys from one
 * test's queue stay queued for the next read.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

// Captura en areas de tipo 1, 2 (VSRC) y 8 (VST): ops 12-26, 30, 31
class FormularioTest {

  /**
   * Needs both that v is reading (HayLec) and that it is the active area VS.VSact.
   */
  void Leyendo(VS v) { Sesion.Esperar(() -> v.HayLec && VS.VSact == v); }

  @Test
  void CapturaDelGuionDeEjemplo() throws Exception {
    Sesion s = new Sesion();
    // Reads the sample script relative to the working directory. Only the part before the first
    // line starting with < is sent, so the read starts but its reply is left unread.
    String g = new String(Files.readAllBytes(Paths.get("../stubs/pantalla.els")), "UTF-8");
    s.G(g.substring(0, g.indexOf("\n<")));
    Leyendo(Sesion.AreaVisible(0));
    assertEquals("Sisinf - ejemplo", Sisinf.PAN.getTitle());
    // Enter ends each field; the two words fill the two fields in turn.
    s.Escribir("Peña\nLima\n");
    assertEquals("op 31: 0 21 0 4 0 0 2 0 2 4 \"Peña\" 0 4 4 \"Lima\"", s.G("<"));
    s.Fin();
  }

  @Test
  void ModificacionTiempoYTeclas() throws Exception {
    Sesion s = new Sesion();
    // Op 15 preloads viejo into field 2, op 24 shows the R lines, and op 31 reads only field 2.
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 1, 2, 5, 6, 40, 3, "0 1", "\"F1:Ayuda\" \"F2:Otra\" \"\" \"\" \"\" \"\" \"\" \"\"", 1, 2)
        + "13 1 1:2  0 5 0 0 30 5 0 0 2\n26 1 1:2  0 0 0 0 39 0 0 0 2\n"
        + Sesion.Campo(1, 1, 1, 1, 1, 8, 1, 0, 8, 0, "Dato:") + Sesion.Campo(1, 2, 1, 10, 1, 10, 2, 3, 10, 0, "")
        + "20 1 2 1\n15 1 2:2 0 \"viejo\"\n21 0\n24 1\n30 1\n31 1 1 4 2:2 2:2");
    VS v = Sesion.AreaVisible(0);
    Leyendo(v);
    // TLR is 1 for this area.
    assertEquals(1, v.Area.TLR);
    assertTrue(v.Area.PLinR);                          // lineas R mostradas por la op 24
    s.Escribir("nuevo\n");                              // CXC: Enter termina la modificacion
    assertEquals("op 31: 0 15 0 2 0 0 1 0 2 5 \"nuevo\"", s.G("<"));

    assertEquals("op 31: 0 7 0 2 21 0 0", s.G("31 1 1 4 2:2 2:2\n<"));   // 3 x 0.7 s sin teclear
    JButton F1 = Sesion.Uno(JButton.class, b -> "F1".equals(b.getText()));   // se busca antes de la op 31: el tiempo de lectura ya corre
    s.G("31 1 1 4 2:2 2:2");
    Leyendo(v);
    // F2 has a label but is not enabled, so the reply code 1 comes from the F1 click.
    s.Tecla(KeyEvent.VK_F2);                             // no habilitada
    s.Clic(F1);
    assertEquals("op 31: 0 7 0 2 1 0 0", s.G("<"));
    s.Fin();
  }

  @Test
  void CamposEspeciales() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 1, 2, 5, 8, 60, 0, "0 0", Sesion.SinTeclas, 0, 5)
        + Sesion.Campo(1, 1, 0, 1, 1, 10, 2, 1, 10, 1, "")        // clave con asteriscos
        + Sesion.Campo(1, 2, 1, 1, 1, 2, 2, 1, 2, 0x40, "")       // casilla SI/NO
        + Sesion.Campo(1, 3, 2, 1, 1, 6, 2, 1, 6, 4, "")          // fecha ddmmaa
        + Sesion.Campo(1, 4, 3, 1, 1, 10, 2, 1, 10, 0x80, "")     // con selector
        + Sesion.Campo(1, 5, 4, 1, 1, 10, 2, 1, 10, 0, "")
        + "20 1 2 1\n21 0\n30 1\n31 1 0 11  0 1:2 1:2 2:2 3:2 5:2");
    VS v = Sesion.AreaVisible(0);
    Leyendo(v);
    // RSN, the SI/NO box's rectangle, is awaited before use because it is read for the click.
    s.Escribir("clave\n");
    CS sino = v.Area.Campo[1];
    Sesion.Esperar(() -> sino.RSN != null);
    Rectangle r = sino.RSN;
    // A double click at the centre of RSN sets the box to SI.
    s.Clic(v, r.x + r.width / 2, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK, 2);
    Sesion.Esperar(() -> "SI".equals(sino.InfA));
    s.Tecla(KeyEvent.VK_ENTER);
    CS f = v.Area.Campo[2];
    s.Clic(v, v.MuX(f.C) + 5, v.MuY(f.R) + 5, InputEvent.BUTTON3_DOWN_MASK, 1);   // selector de fecha
    JDialog d = Sesion.Uno(JDialog.class, x -> "Capturar una fecha".equals(x.getTitle()));
    // Clicks the picker's first button that is not part of a JComboBox; the Enter after it
    // completes the date.
    s.Clic(Sesion.Uno(JButton.class, b -> b.getTopLevelAncestor() == d && !(b.getParent() instanceof javax.swing.JComboBox)));
    s.Escribir("\n");
    Calendar c = Calendar.getInstance();
    // Two digits each for the day, the month and the year modulo 100; Calendar months start at 0,
    // hence the +1.
    String Hoy = String.format("%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    assertEquals("op 31: 0 29 0 5 0 0 3 0 1 5 \"clave\" 0 2 2 \"SI\" 0 3 6 \"" + Hoy + "\"", s.G("<"));

    // A second read of field 4 only; clicking its selector button SEL ends the read with code 70.
    s.G("31 1 0 7  0 4:2 4:2 4:2");
    Leyendo(v);
    CS sel = v.Area.Campo[3];
    Sesion.Esperar(() -> sel.SEL != null);
    s.Clic(v, sel.SEL.x + sel.SEL.width / 2, sel.SEL.y + sel.SEL.height / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
    assertEquals("op 31: 0 7 0 4 70 0 0", s.G("<"));
    s.Fin();
  }

  @Test
  void ColumnasYTexto() throws Exception {
    Sesion s = new Sesion();
    // Area 1 is type 2 and area 2 is type 8; each holds a label and one input field.
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 2, 1, 2, 4, 40, 0, "0 0", Sesion.SinTeclas, 0, 2)
        + Sesion.Campo(1, 1, 0, 1, 1, 10, 1, 0, 10, 0, "Columna") + Sesion.Campo(1, 2, 1, 1, 1, 10, 2, 1, 10, 0, "")
        + Sesion.Area(2, 8, 6, 2, 4, 40, 0, "0 0", Sesion.SinTeclas, 0, 2)
        + Sesion.Campo(2, 1, 0, 1, 1, 10, 1, 0, 10, 0, "Texto") + Sesion.Campo(2, 2, 1, 1, 1, 20, 2, 1, 20, 0, "")
        + "20 1 2 1\n20 2 2 1\n21 0\n30 1\n31 1 0 5  0 2:2 2:2");
    Leyendo(Sesion.AreaVisible(0));
    s.Escribir("uno\n");
    assertEquals("op 31: 0 13 0 2 0 0 1 0 2 3 \"uno\"", s.G("<"));
    // Op 30 2 switches to area 2 before its read; the space in dos tres counts toward the length
    // 8.
    s.G("30 2\n31 2 0 5  0 2:2 2:2");
    Leyendo(Sesion.AreaVisible(1));
    s.Escribir("dos tres\n");
    assertEquals("op 31: 0 18 0 2 0 0 1 0 2 8 \"dos tres\"", s.G("<"));
    s.Fin();
  }

  @Test
  void TecleoAdelantado() throws Exception {             // 80 teclas sin lectura llenan la cola; vaciada, vuelve a servir
    Sesion s = new Sesion();
    // The first field accepts up to 80 characters.
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 1, 2, 5, 4, 70, 0, "0 0", Sesion.SinTeclas, 0, 2)
        + Sesion.Campo(1, 1, 0, 1, 1, 60, 2, 1, 80, 0, "") + Sesion.Campo(1, 2, 2, 1, 1, 10, 2, 1, 10, 0, "")
        + "20 1 2 1\n21 0\n30 1\n31 1 0 5  0 1:2 1:2");
    VS v = Sesion.AreaVisible(0);
    Leyendo(v);
    s.Escribir("a\n");
    assertEquals("op 31: 0 11 0 1 0 0 1 0 1 1 \"a\"", s.G("<"));
    s.Escribir("b".repeat(79) + "\n");                      // nadie lee: quedan en la cola
    // The queued keys feed this new read, and the reply holds all 79 b's. The second number is 10
    // more than the text length: 89 = 79 + 10, as 11 = 1 + 10 for "a".
    assertEquals("op 31: 0 89 0 1 0 0 1 0 1 79 \"" + "b".repeat(79) + "\"", s.G("31 1 0 5  0 1:2 1:2\n<"));
    s.G("31 1 0 5  0 2:2 2:2");
    Leyendo(v);
    s.Escribir("z\n");
    Sesion.Esperar(() -> !v.HayLec);                    // las teclas llegan a la lectura
    assertEquals("op 31: 0 11 0 2 0 0 1 0 2 1 \"z\"", s.G("<"));
    s.Fin();
  }

  @Test
  void AreasConColoresYEscala() throws Exception {                 // ops 17, 25, 18, 19
    Sesion s = new Sesion();
    // Turns the Area line into op 17 by replacing its leading 12, and appends colour values before
    // the newline. a25 does the same for op 25 and adds 150:2.
    String a17 = Sesion.Area(1, 2, 1, 2, 3, 40, 0, "0 0", Sesion.SinTeclas, 0, 2).replaceFirst("^12 ", "17 ").replace("\n", " 14 2 12 3 17 4\n");
    String a25 = Sesion.Area(2, 1, 6, 2, 3, 40, 0, "0 0", Sesion.SinTeclas, 0, 1).replaceFirst("^12 ", "25 ").replace("\n", " 1 14 2 12 3 17 4 2 150:2 0\n");
    s.G("10 0 1 \"\"\n" + a17 + "18 1 1:2  0 1 1 10 2 2 10 0 0 0 \"fijo\" 1\n18 1 2:2  1 1 1 10 2 1 10 0 0 0 \"\" 127\n"
        + a25 + Sesion.Campo(2, 1, 0, 1, 1, 10, 2, 1, 10, 0, "")
        + "20 1 2 1\n20 2 2 1\n19 1 1:2 0 \"cambiado\" 2\n21 0\n30 1\n31 1 0 5  0 2:2 2:2");
    VS v = Sesion.AreaVisible(0);
    Leyendo(v);
    // cx, and 14 as the first of C1C2C3, show that the op 17 colours were taken.
    assertTrue(v.Area.cx && v.Area.C1C2C3[0] == 14);
    // Op 19 replaces the text fijo that op 18 set, and the colour values CXA 1 and CXT 2 must
    // follow it.
    assertEquals("cambiado", v.Area.Campo[0].InfA);
    assertEquals(1, v.Area.Campo[0].CXA);
    assertEquals(2, v.Area.Campo[0].CXT);
    s.Escribir("uno\n");
    assertEquals("op 31: 0 13 0 2 0 0 1 0 2 3 \"uno\"", s.G("<"));
    s.G("30 2\n31 2 0 5  0 1:2 1:2");
    VS w = Sesion.AreaVisible(1);
    Leyendo(w);
    assertTrue(w.Area.cx && w.Area.HayTa && w.Area.ta == 1.5f);
    // The height is three rows of Pantalla.AvanceY times the 1.5 scale, truncated; for example,
    // AvanceY 20 gives 90.
    assertEquals((int) (3 * Pantalla.AvanceY * 1.5f), w.getHeight());
    s.Escribir("dos\n");
    assertEquals("op 31: 0 13 0 1 0 0 1 0 1 3 \"dos\"", s.G("<"));
    s.Fin();
  }
}
