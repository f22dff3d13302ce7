/*
 * Drives the Cas window with real mouse and key events inside a scripted host session. It accepts
 * each stage and compares the reply text returned by s.G with the bytes EnvioELS builds. It then
 * checks fragments of the generated program text. A second run cancels at stage 1 and expects
 * every later stage to answer 2 1 at once.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

// Ventana de seleccion del CAS y programa generado (ops 80-92)
class CasTest {
  /**
   * A three-file op 80 script, as the wait for three list rows confirms.
   */
  static final String Archivos = "80 3:2 \"CAS Ventas\" \"Archivos\"  10:2 \"CLIENT\" \"Clientes\" 1 2"
      + "  20:2 \"FACTUR\" \"\" 0 1  30:2 \"PRODUC\" \"Productos\" 0 3  1 2:2 \"Listado\" \"Resumen\"";
  /**
   * One script line for each of ops 87 to 92, then "<" to read the op 92 reply.
   */
  static final String Informes = "87 1 1 0 0 \"CLIENT\" \"Clientes\"\n88 1 1 0 0 2 \"Ventas\"\n"
      + "89 1 1 0 0 \"PRO1\" \"IMPORTE\" \"\" 1 2 10\n90 1 1 0 0\n91 1 0 \"TABLA1\" 2 1 2 2:2 \"A\" \"Alta\" \"B\" \"Baja\"\n"
      + "92 \"PRGFIN\" 1  1 2 \"D1\" \"L1\" 1 \"CLAVE\" 0 \"CLAVE2\" 2 \"IMPORTE\" 1 \"FECHA\" 0 \"S1\"  1 \"PRGAUX\"\n<";

  JList<?> Lista() { return Sesion.Uno(JList.class, l -> true); }

  /**
   * Clicks near the left edge of row i, halfway down. Holding Control adds the row to the
   * selection instead of replacing it.
   */
  void Elegir(Sesion s, JList<?> l, int i, boolean Control) {
    Rectangle r = l.getCellBounds(i, i);
    if (Control) s.R.keyPress(KeyEvent.VK_CONTROL);
    s.Clic(l, r.x + 5, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
    if (Control) s.R.keyRelease(KeyEvent.VK_CONTROL);
  }

  void Aceptar(Sesion s) { s.Clic(Sesion.Uno(JButton.class, b -> b.getText().equals("Aceptar"))); }

  @Test
  void DialogoCompleto() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Archivos);
    JList<?> l = Lista();
    Sesion.Esperar(() -> l.getModel().getSize() == 3);
    // The main screen stays hidden while the CAS window is up and is expected visible again after
    // op 81.
    assertFalse(Sisinf.PAN.isVisible());
    Elegir(s, l, 0, false);
    Elegir(s, l, 2, true);
    s.Clic(Sesion.Uno(JCheckBox.class, c -> c.getText().equals("Salvar")));
    JComboBox<?> c = Sesion.Uno(JComboBox.class, x -> true);
    s.Clic(c);
    s.Tecla(KeyEvent.VK_DOWN);
    s.Tecla(KeyEvent.VK_DOWN);
    s.Tecla(KeyEvent.VK_ENTER);
    // Two downs from the blank first item give index 2, which becomes the last two reply bytes, 0
    // 2.
    assertEquals(2, c.getSelectedIndex());
    Aceptar(s);
    // Length 11 and state 0, then a count of 2, positions 1 and 3, Save 1 and program 2.
    assertEquals("op 80: 11 0 0 2 0 1 0 3 1 0 2", s.G("<"));

    s.G("82 1 2:2  1 0 0 0 \"Ventas\" 5:2  2 0 1 0 \"Devoluciones\" 3:2");
    Sesion.Esperar(() -> l.getModel().getSize() == 2 && l.getModel().getElementAt(1).toString().startsWith("Devoluciones"));
    Elegir(s, l, 1, false);
    Aceptar(s);
    assertEquals("op 82: 6 0 0 1 0 2", s.G("<"));

    s.G("84 1 2:2  1:2 \"IMPORTE\" 0:2 0:2 0 0  2:2 \"FECHA\" 0:2 0:2 0 0");
    Sesion.Esperar(() -> l.getModel().getElementAt(0).toString().startsWith("IMPORTE"));
    Elegir(s, l, 0, false);
    Elegir(s, l, 1, true);
    Aceptar(s);
    assertEquals("op 84: 8 0 0 2 0 1 0 2", s.G("<"));

    // With no groups DefRG returns false, so [4][0][0][0] comes back without any click.
    assertEquals("op 82: 4 0 0 0", s.G("82 3 0:2\n<"));  // sin grupos: respuesta inmediata

    s.G("86");
    s.Clic(Sesion.Uno(JTextField.class, t -> true));
    s.Escribir("IMPORTE > 100");
    Aceptar(s);
    // Three header bytes plus 13 text bytes give 16.
    assertEquals("op 86: 16 0 13 \"IMPORTE > 100\"", s.G("<"));

    String r = s.G(Informes);
    String p = new String(s.H.Cuerpo, "ISO-8859-1");
    // The program length is split into three base-100 digits, as GeneraPrograma writes it.
    assertEquals("op 92: 6 " + p.length() / 10000 + " " + p.length() / 100 % 100 + " " + p.length() % 100
        + " 0 0 + cuerpo de " + p.length() + " bytes (respuesta-92.bin)", r);
    // Each fragment ends in CR LF and is checked on its own, so the order between fragments is not
    // asserted.
    for (String x : new String[] {"* CAS Ventas - Archivos\r\n", "PROGRAMA PRGFIN\r\n", "ARCHIVOS Clientes Productos\r\n",
        "GRUPOS Devoluciones\r\n", "VARIABLES IMPORTE FECHA\r\n", "SELECCION IMPORTE > 100\r\n",
        "LIGA Clientes LLAVE 2 DISCO D1 LIGA L1 SEGMENTOS S1\r\n  CLAVE = CLAVE2\r\n  VAR IMPORTE COMUN\r\n  VAR FECHA\r\n",
        "ARCHIVO 1 1 0 0 CLIENT Clientes\r\n", "TABLA1 1 2\r\n  A Alta\r\n  B Baja\r\n", "USA PRGAUX\r\nFIN PRGFIN\r\n"})
      assertTrue(p.contains(x), x + " no esta en\n" + p);
    s.G("81\n22 0:2");
    Sesion.Esperar(() -> Sisinf.PAN.isVisible() && Sesion.Todos(JList.class, x -> true).isEmpty());
    s.Fin();
  }

  @Test
  void CancelarEnLaPrimeraEtapa() throws Exception {
    Sesion s = new Sesion();
    s.G("10 0 1 \"\"\n" + Archivos);
    Lista();
    s.Clic(Sesion.Uno(JButton.class, b -> b.getText().equals("Cancelar")));
    // After Cancelar each stage answers 2 1 without waiting, and op 92 still returns a program.
    assertEquals("op 80: 2 1", s.G("<"));
    assertEquals("op 82: 2 1", s.G("82 1 1:2  1 0 0 0 \"Ventas\" 5:2\n<"));
    assertEquals("op 84: 2 1", s.G("84 1 1:2  1:2 \"IMPORTE\" 0:2 0:2 0 0\n<"));
    assertEquals("op 86: 2 1", s.G("86\n<"));
    assertTrue(s.G(Informes).startsWith("op 92: 6 "));
    s.G("81\n22 0:2");
    Sesion.Esperar(() -> Sisinf.PAN.isVisible());
    s.Fin();
  }
}
