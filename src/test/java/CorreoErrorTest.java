/*
 * Follows mail failures through to the host's op 54 reply. An invalid address comes back as state
 * 2, and an unreachable server raises a notice whose closing gives state 1. With no sender or
 * server configured, a capture dialog asks for both; the first Aceptar without a sender is refused
 * and the second one sends to a local GreenMail server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

// Correo con direccion invalida o sin servidor: el host recibe la respuesta de error; sin enviador ni servidor se piden
class CorreoErrorTest {

  @Test
  void DireccionInvalidaYServidorAusente() throws Exception {
    // The port from Libre has no listener, so the send cannot connect.
    Sesion s = new Sesion("Servidor=localhost:" + CorreoTest.Libre(), "Enviador=sisinf@ejemplo.mx");
    s.G("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea());
    s.G(CorreoTest.Op53(64 + 2, "ana@@ejemplo", "Ventas"));
    assertEquals("op 54: 2 2", s.G(Documento.Op54(7, "VENTAS", 0, 1) + "\n<"));   // OpEA 64: direccion invalida

    s.G(CorreoTest.Op53(2, "ana@ejemplo.mx", "Ventas"));
    s.G(Documento.Op54(7, "VENTAS", 0, 1));
    // Closing this notice is what lets op 54 return 2 1.
    JDialog d = Sesion.Uno(JDialog.class, x -> "Error al enviar correo".equals(x.getTitle()));
    d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));                // el usuario cierra el aviso
    assertEquals("op 54: 2 1", s.G("<"));
    s.Fin();
  }

  @Test
  void SinEnviadorNiServidor() throws Exception {        // se capturan; el primer Aceptar va sin enviador
    int Puerto = CorreoTest.Libre();
    GreenMail g = new GreenMail(new ServerSetup(Puerto, "127.0.0.1", "smtp"));
    g.start();
    try {
      // ParmSis fields are static, so values left by the other run are cleared here.
      ParmSis.Enviador = "";                              // las opciones de la otra prueba quedan en ParmSis
      ParmSis.Servidor = "";
      Sesion s = new Sesion();
      s.G("10 0 1 \"\"\n" + Documento.Ventas(0, 0).Linea() + "\n" + CorreoTest.Op53(2, "ana@ejemplo.mx", "Ventas"));
      s.G(Documento.Op54(7, "VENTAS", 0, 1));
      JDialog d = Sesion.Uno(JDialog.class, x -> "Capturar correo de envio y servidor SMTP".equals(x.getTitle()));
      // Reads the dialog's private field tx reflectively; t[1] is filled with the server and t[0]
      // with the sender.
      JTextField[] t = (JTextField[]) Sesion.Valor(d, "tx");
      s.Clic(t[1]);
      s.Escribir("localhost:" + Puerto);
      MenuSisTest.Boton(s, d, "Aceptar");
      // The first Aceptar had a server but no sender; dialog d stays open for the second try.
      JDialog e = Sesion.Uno(JDialog.class, x -> "Error en correo".equals(x.getTitle()));
      e.dispatchEvent(new WindowEvent(e, WindowEvent.WINDOW_CLOSING));
      s.Clic(t[0]);
      s.Escribir("sisinf@ejemplo.mx");
      MenuSisTest.Boton(s, d, "Aceptar");
      assertTrue(g.waitForIncomingEmail(30000, 1));
      assertEquals("op 54: 2 0", s.G("<"));
      s.Fin();
    } finally {
      g.stop();
    }
  }
}
