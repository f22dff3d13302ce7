/*
 * Checks the preferences menu bar with Idioma=En: the English menu titles, the Send choice stored
 * in ParmSis, and the Windows effects dialog, where picking Stripes with the gradient option
 * already selected must set SacarTipoEfe(false) to 8 and SacarValEfe(false) to 60.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

// Preferencias del usuario en la barra de menus con Idioma=En
class MenuSisInglesTest {

  @Test
  void PreferenciasEnIngles() throws Exception {
    Sesion s = new Sesion("Idioma=En");
    assertEquals(List.of("Font", "Style", "Background", "Screen efect", "Foreground", "Size", "Send", "Printer", "Mail", "Version"),
        MenuSisTest.Barra());
    // Reuses the MenuSisTest helpers, which match on visible text and so take the English labels
    // here.
    MenuSisTest.Menu(s, "Send", "Screen");
    assertEquals("BL", ParmSis.SacarEnvio());
    MenuSisTest.Menu(s, "Screen efect", "Windows");
    JDialog d = MenuSisTest.Dialogo("Windows effects");
    s.Clic(Sesion.Uno(JRadioButton.class, b -> b.getText().equals("Stripes")));
    assertTrue(Sesion.Uno(JRadioButton.class, b -> b.getText().equals("Use gradient when it does not apply")).isSelected());
    MenuSisTest.Boton(s, d, "Accept");
    Sesion.Esperar(() -> ParmSis.SacarTipoEfe(false) == 8 && ParmSis.SacarValEfe(false) == 60);
    s.Fin();
  }
}
