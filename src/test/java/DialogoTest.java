/*
 * Checks the host's dialog operations on a live screen. Each test sends script lines through s.G,
 * answers with keys or clicks, and compares the reply string from s.G("<"). Area1 is a one-field
 * input area shared by three tests. Boton finds a button in whichever message box is open. The
 * last test also switches, saves and restores screens, and checks that ending the session clears
 * Sisinf.PAN.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

// Confirmacion, paginas, area de error, dialogos del host, estado, salvar la pantalla y fin (ops 4-6, 22, 32-36, 40-43, 55, 56)
class DialogoTest {

  /**
   * Defines area 1 with F1 labelled Ayuda and one field, followed by 20 1 2 1 and 21 0; each test
   * appends its own op after it.
   */
  String Area1 = Sesion.Area(1, 1, 2, 5, 6, 40, 0, "0 1", "\"F1:Ayuda\" \"\" \"\" \"\" \"\" \"\" \"\" \"\"", 0, 1)
      + Sesion.Campo(1, 1, 1, 1, 1, 30, 2, 2, 30, 0, "") + "20 1 2 1\n21 0\n";

  @Test
  void Confirmacion() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Area1 + "33 1 0:2 1");
    VS v = Sesion.AreaVisible(0);
    Sesion.Esperar(() -> v.HayCon);
    // Enter answers the op 33 confirmation, and the reply ends in 0.
    s.Tecla(KeyEvent.VK_ENTER);
    assertEquals("op 33: 2 0", s.G("<"));
    assertEquals("op 33: 2 21", s.G("33 1 2:2 1\n<"));       // 2 s sin respuesta
    s.G("33 1 0:2 1");
    Sesion.Esperar(() -> v.HayCon);
    // F1, the key Area1 labels, answers with 1.
    s.Tecla(KeyEvent.VK_F1);
    assertEquals("op 33: 2 1", s.G("<"));
    s.G("33 1 0:2 0");                                    // sin respuesta: el boton X
    Sesion.Esperar(() -> v.HayCon);
    // The close button's centre is CSxi+Tr/2, Cy+Tr/2. For example, CSxi 300, Cy 10 and Tr 16 give
    // (308, 18).
    int x = (Integer) Sesion.Valor(v, "CSxi"), y = (Integer) Sesion.Valor(v, "Cy"), t = (Integer) Sesion.Valor(v, "Tr");
    s.Clic(v, x + t / 2, y + t / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
    // No reply is read here; the test only checks that the confirmation is gone.
    Sesion.Esperar(() -> !v.HayCon);

    // campo de solo lectura que se desplaza (TC < NC) y vacio: marcarlo hasta el final y copiarlo
    s.G(Sesion.Area(2, 1, 10, 5, 3, 40, 0, "0 1", Sesion.SinTeclas, 0, 1) + Sesion.Campo(2, 1, 1, 1, 1, 10, 2, 2, 20, 0, "")
        + "20 2 2 1\n21 0\n33 2 0:2 1");
    VS w = Sesion.AreaVisible(1);
    Sesion.Esperar(() -> w.HayCon);
    // Clicks 5 px inside the empty field's first cell, using MuX and MuY to turn a column and row
    // into pixels.
    s.Clic(w, w.MuX(w.Area.Campo[0].C) + 5, w.MuY(w.Area.Campo[0].R) + 5, InputEvent.BUTTON1_DOWN_MASK, 1);
    java.util.List<Throwable> Fallas = new java.util.ArrayList<Throwable>();
    // From here on, exceptions from any thread are collected, so Shift+End and Ctrl+C on the empty
    // scrolled field must throw nothing.
    Thread.setDefaultUncaughtExceptionHandler((h, e) -> Fallas.add(e));
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_END);
    s.Tecla(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
    s.Tecla(KeyEvent.VK_ENTER);
    assertEquals("op 33: 2 0", s.G("<"));
    assertTrue(Fallas.isEmpty(), Fallas.toString());
    s.Fin();
  }

  @Test
  void Paginas() throws Exception {
    Sesion s = new Sesion();
    // Only page 1 is filled by op 15 before op 35 shows it.
    s.G("10 0 1 \"\"\n" + Area1 + "34 1 3:2 0:2\n15 1 1:2 0 \"pagina 1\"\n35 1 1:2");
    VS v = Sesion.AreaVisible(0);
    Sesion.Esperar(() -> v.HayPag);
    s.Tecla(KeyEvent.VK_PAGE_DOWN);
    assertEquals("op 35: 5 0 0 0 2", s.G("<"));         // la pagina 2 no ha llegado
    s.G("15 1 1:2 0 \"pagina 2\"\n35 1 2:2");
    Sesion.Esperar(() -> v.HayPag);
    s.Tecla(KeyEvent.VK_PAGE_UP);                        // la 1 ya estaba: se muestra sin pedirla
    Sesion.Esperar(() -> "pagina 1".equals(v.Area.Campo[0].InfA));
    s.Tecla(KeyEvent.VK_ENTER);
    // Enter accepts while page 1 is shown; the reply differs from the PageDown one in its second
    // and last numbers.
    assertEquals("op 35: 5 1 0 0 1", s.G("<"));
    s.Fin();
  }

  @Test
  void MenuPaginado() throws Exception {
    Sesion s = new Sesion();
    // A menu area with two rows, each holding a one-wide marker field and a label, Uno or Dos. Op
    // 36 marks an option before op 35 shows the page.
    s.G("10 0 1 \"\"\n" + Sesion.Area(1, 4, 2, 5, 6, 40, 0, "0 0", Sesion.SinTeclas, 0, 4)
        + Sesion.Campo(1, 1, 0, 0, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 2, 0, 2, 1, 20, 5, 0, 20, 0, "Uno")
        + Sesion.Campo(1, 3, 1, 0, 1, 1, 4, 0, 1, 0, "") + Sesion.Campo(1, 4, 1, 2, 1, 20, 5, 0, 20, 0, "Dos")
        + "20 1 2 1\n21 0\n30 1\n34 1 2:2 0:2\n36 1 2:2 0 0\n35 1 1:2");
    VS v = Sesion.AreaVisible(0);
    Sesion.Esperar(() -> v.HayPag);
    s.Tecla(KeyEvent.VK_ENTER);                           // acepta la opcion marcada por la op 36
    assertEquals("op 35: 5 1 0 0 0", s.G("<"));
    // After the page is accepted, a plain op 31 still reads the same area.
    assertEquals("op 31: 0 7 0 0 2 0 3", s.G("31 1 0 7  0 1:2 1:2 3:2\n<"));
    s.Fin();
  }

  @Test
  void ErrorDialogosEstadoYPantallaSalvada() throws Exception {
    Sesion s = new Sesion();
    StringBuilder Lin = new StringBuilder();
    // Twelve op 13 lines; i % 3 cycles through 1, 2, 0 in two positions of each line.
    for (int i = 1; i <= 12; i++) Lin.append("13 2 " + i + ":2  0 " + (i % 3) + " 0 0 10 " + (i % 3) + " 0 0 2\n");
    s.G("10 0 1 \"Primera\"\n" + Area1 + Sesion.Area(2, 5, 20, 0, 3, 10, 0, "0 0", Sesion.SinTeclas, 12, 1)
        + Lin + Sesion.Campo(2, 1, 0, 0, 1, 20, 1, 0, 20, 0, "Dato equivocado") + "32 2\n22 1:2");
    VS e = Sesion.AreaVisible(1);
    assertTrue(e instanceof VSErr && e.Area.TC > 15);     // la banda se ajusta al texto

    s.G("5 \"Seguro?\" \"Borrar el registro\"");
    // Boton(i) is the i-th button of the open message box, in component order.
    s.Clic(Boton(0));                                     // Si
    assertEquals("op 5: 1 2", s.G("<"));
    s.G("55 r\"Seguro?\" r\"Sin codigo\"");
    s.Clic(Boton(1));                                     // No
    assertEquals("op 55: 1 1", s.G("<"));
    s.G("6 \"Aviso\" \"Proceso terminado\"");
    s.Clic(Boton(0));
    assertEquals("op 6: 1 0", s.G("<"));
    s.G("56 r\"Aviso\" r\"Otro\"");
    s.Clic(Boton(0));
    assertEquals("op 56: 1 0", s.G("<"));

    // Op 40 2 and op 43 with ARCH01 set the name NAE and the state Espera-T in the screen's
    // Teclas.
    s.G("40 2\n43 s\"ARCH01\"");
    Teclas t = Sisinf.PAN.Tec;
    Sesion.Esperar(() -> "ARCH01".equals(Sesion.Valor(t, "NAE")) && "Espera-T".equals(Sesion.Valor(t, "Estado")));
    String Ima = Sesion.IMAE(Sesion.Cuadros(4, 4), "png", 2);
    long t0 = System.currentTimeMillis();                // otro modo: el hilo del nombre termina sin dormir mas
    assertEquals("op 70: 2 0", s.G("40 1\n70 9:2 @" + Ima + "\n<"));
    // After 40 1, op 70 must answer within 1.5 s.
    assertTrue(System.currentTimeMillis() - t0 < 1500, (System.currentTimeMillis() - t0) + " ms");

    Pantalla p = Sisinf.PAN;
    // Op 41 saves the first screen before a new op 10 opens Segunda; op 42 must bring back the
    // same Pantalla object p.
    s.G("41\n10 0 1 \"Segunda\"");
    Sesion.Esperar(() -> Sisinf.PAN != p && "Segunda".equals(Sisinf.PAN.getTitle()) && !p.isVisible());
    s.G("42");
    Sesion.Esperar(() -> Sisinf.PAN == p && p.isVisible() && "Primera".equals(p.getTitle()));
    s.G("11");                                            // fin de la pantalla: el area de error deja la base
    Sesion.Esperar(() -> Sesion.Todos(VSErr.class, x -> x.getParent() == p.SacarPBase()).isEmpty());
    s.Fin();
    // After s.Fin the script thread is dead and Sisinf.PAN is null.
    assertFalse(s.S.Ejec.isAlive());
    assertNull(Sisinf.PAN);
  }

  JButton Boton(int i) {
    // Picks the dialog whose content pane's first child is a JOptionPane, so only one message box
    // should be open when this runs.
    JDialog d = Sesion.Uno(JDialog.class, x -> ((java.awt.Container) x.getContentPane()).getComponent(0) instanceof JOptionPane);
    return Sesion.Todos(JButton.class, b -> b.getTopLevelAncestor() == d).get(i);
  }
}
