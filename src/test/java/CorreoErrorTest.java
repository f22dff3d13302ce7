import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

// Correo con direccion invalida o sin servidor: el host recibe la respuesta de error
class CorreoErrorTest {

  @Test
  void DireccionInvalidaYServidorAusente() throws Exception {
    Sesion s = new Sesion("Servidor=localhost:" + CorreoTest.Libre(), "Enviador=sisinf@ejemplo.mx");
    s.G("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea());
    s.G(CorreoTest.Op53(64 + 2, "ana@@ejemplo", "Ventas"));
    assertEquals("op 54: 2 2", s.G(Documento.Op54(7, "VENTAS", 0, 1) + "\n<"));   // OpEA 64: direccion invalida

    s.G(CorreoTest.Op53(2, "ana@ejemplo.mx", "Ventas"));
    s.G(Documento.Op54(7, "VENTAS", 0, 1));
    JDialog d = Sesion.Uno(JDialog.class, x -> "Error al enviar correo".equals(x.getTitle()));
    d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));                // el usuario cierra el aviso
    assertEquals("op 54: 2 1", s.G("<"));
    s.Fin();
  }
}
