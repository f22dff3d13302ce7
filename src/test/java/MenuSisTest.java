/*
 * Checks the user preferences menu bar in Spanish. Barra, Menu, Dialogo and Boton are shared
 * helpers that the English menu and printing tests also call. Each preference is picked through
 * the real menus with robot clicks and then read back from ParmSis or Pantalla, using
 * Sesion.Esperar because each change is applied after the click has been handled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

// Preferencias del usuario en la barra de menus (MenuSis), en español
class MenuSisTest {

  static List<String> Barra() {
    List<String> l = new ArrayList<String>();
    javax.swing.JMenuBar b = Sisinf.PAN.getJMenuBar();
    // Every component of the bar is cast to AbstractButton; a component of any other kind would
    // throw ClassCastException.
    for (java.awt.Component c : b.getComponents()) l.add(((javax.swing.AbstractButton) c).getText());
    return l;
  }

  static void Menu(Sesion s, String Menu, String Opcion) {
    // Only menus placed directly on the menu bar match, so a nested item with the same text is not
    // picked.
    JMenu m = Sesion.Uno(JMenu.class, x -> x.getText().equals(Menu) && x.getParent() == Sisinf.PAN.getJMenuBar());
    // Clicks the menu up to five times, 500 ms apart, until an item with that text exists; after
    // the fifth try, Sesion.Uno is called whether or not the item appeared.
    for (int i = 0; i < 5 && Sesion.Todos(JMenuItem.class, x -> x.getText().equals(Opcion)).isEmpty(); i++) {
      s.Clic(m);
      Sesion.Dormir(500);
    }
    s.Clic(Sesion.Uno(JMenuItem.class, x -> x.getText().equals(Opcion)));
  }

  /**
   * Matches on a title prefix, so "Print" also finds a dialog whose title only starts with that
   * word.
   */
  static JDialog Dialogo(String Titulo) { return Sesion.Uno(JDialog.class, d -> d.getTitle().startsWith(Titulo)); }

  static void Boton(Sesion s, JDialog d, String Texto) {
    // Only buttons inside dialog d are considered, so another open window with the same button
    // text cannot be hit.
    s.Clic(Sesion.Uno(JButton.class, b -> b.getTopLevelAncestor() == d && Texto.equals(b.getText())));
  }

  @Test
  void PreferenciasEnEspañol() throws Exception {
    Sesion s = new Sesion();
    assertEquals(List.of("Font", "Estilo", "Fondo", "Efecto", "Letras", "Tamaño", "Envio", "Impresora", "Correo", "Area", "Version"), Barra());

    Menu(s, "Envio", "CF9=CXC, F9 modificacion");
    assertEquals("CF9", ParmSis.SacarEnvio());
    s.G("10 0 1 \"\"");
    // The CF9 choice shows up in Pantalla's IF9 and CXC flags once op 10 has run.
    Sesion.Esperar(() -> Pantalla.IF9 && Pantalla.CXC);

    Menu(s, "Estilo", "Negrita");
    Sesion.Esperar(() -> Pantalla.FontPS.getStyle() == Font.BOLD);
    Menu(s, "Fondo", "Azul");
    Menu(s, "Letras", "Blanco B");
    Sesion.Esperar(() -> ParmSis.SacarNumColFondo() == 1 && ParmSis.SacarNumColLetras() == 15);

    int w = Sisinf.PAN.getWidth();
    Menu(s, "Tamaño", "640-480");
    // The width is compared with the value taken before the change, so the test fails if the size
    // did not change.
    Sesion.Esperar(() -> Sisinf.PAN.getWidth() < w && Sisinf.PAN.getWidth() <= 640);

    Menu(s, "Efecto", "De fondo");
    JDialog d = Dialogo("Efectos de fondo");
    s.Clic(Sesion.Uno(JRadioButton.class, b -> b.getText().equals("Rayas")));
    Boton(s, d, "Aceptar");
    Sesion.Esperar(() -> ParmSis.SacarTipoEfe(true) == 8);

    Menu(s, "Area", "Renglon");
    JDialog a = Dialogo("Colores del area de Renglon");
    JTextField t = Sesion.Uno(JTextField.class, x -> x.getTopLevelAncestor() == a);
    // The field is emptied before the colour buttons are pressed; the seven-value array checked
    // below is the result of these three buttons.
    t.setText("");
    Boton(s, a, "Gris");
    Boton(s, a, "Blanco B");
    Boton(s, a, "Negro");
    Boton(s, a, "Aceptar");
    Sesion.Esperar(() -> ParmSis.HayColor(1));
    assertTrue(java.util.Arrays.equals(new int[] {8, 15, 0, 15, 0, 15, 0}, ParmSis.ColorArea(1)));

    s.Clic(Sesion.Uno(JMenu.class, m -> m.getText().equals("Font") && m.getParent() == Sisinf.PAN.getJMenuBar()));
    // The font-name submenu is the only menu whose text is a single character; its last item is
    // chosen, and the stored font name must equal that item's text.
    JMenu Letra = Sesion.Uno(JMenu.class, m -> m.getText().length() == 1);
    s.Clic(Letra);
    JMenuItem f = Letra.getItem(Letra.getItemCount() - 1);
    // The submenu opens after the click, so the test waits until the item is showing before
    // clicking it.
    Sesion.Esperar(() -> f.isShowing());
    s.Clic(f);
    Sesion.Esperar(() -> ParmSis.SacarNomFont().equals(f.getText()));

    Menu(s, "Correo", "Clave");                           // la clave no se ve al escribirla
    JDialog c = Dialogo("Propiedades del correo");
    JTextField k = Sesion.Uno(JTextField.class, x -> x.getTopLevelAncestor() == c);
    assertTrue(k instanceof javax.swing.JPasswordField);
    s.Clic(k);
    s.Escribir("secreto1");
    Boton(s, c, "Aceptar");
    Sesion.Esperar(() -> "secreto1".equals(ParmSis.SacarClave()));

    s.Clic(Sesion.Uno(JMenuItem.class, m -> m.getText().equals("Version")));
    JDialog v = Dialogo("Version JAR");
    // Closes the Version dialog with a WINDOW_CLOSING event, which it must obey even though no
    // button is pressed.
    v.dispatchEvent(new java.awt.event.WindowEvent(v, java.awt.event.WindowEvent.WINDOW_CLOSING));
    Sesion.Esperar(() -> !v.isShowing());
    s.Fin();
  }
}
