/*
 * Drives the multi-page document viewer from end to end. Each test sends a script through a
 * Sesion: op 52 is built with Documento and op 54 with Documento.Op54. The test then acts on the
 * viewer with keys, menu picks and mouse clicks, and compares the host reply from s.G("<"). The
 * helpers return the showing viewer, read its page component from the field cmp, and open a menu
 * until the wanted item exists. Fields such as FacRed, MP, scrx and listaActiva are read by name
 * through Sesion.Valor to check state that has no visible control.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

// Ver un documento de varias paginas (op 52 y 54 con Timp 4): paginas, tamaño, busquedas y marca elegida
class DesplegarTest {

  static Desplegar Visor() {
    // The null test comes first, so isShowing is never called on a null viewer.
    Sesion.Esperar(() -> Sisinf.SIS.DSP != null && Sisinf.SIS.DSP.isShowing());
    return Sisinf.SIS.DSP;
  }

  /**
   * Callers call this again after each page change instead of keeping one reference; only the
   * mark-choosing step keeps it in e.
   */
  static Edicion Hoja(Desplegar d) { return (Edicion) Sesion.Valor(d, "cmp"); }

  static void Menu(Sesion s, Desplegar d, String Menu, String Opcion) {
    // The menu must match the exact text and belong to this viewer's window, so a menu with the
    // same title in another window is not used.
    JMenu m = Sesion.Uno(JMenu.class, x -> x.getText().equals(Menu) && x.getTopLevelAncestor() == d);
    // Clicks the menu up to five times, 500 ms apart, and stops once any item starting with Opcion
    // exists. The item search is not limited to this window. After five tries the lookup below
    // runs anyway.
    for (int i = 0; i < 5 && Sesion.Todos(JMenuItem.class, x -> x.getText().startsWith(Opcion)).isEmpty(); i++) {
      s.Clic(m);
      Sesion.Dormir(500);
    }
    // Prefix matching lets callers pass only the start of a label, such as "2.000 X".
    s.Clic(Sesion.Uno(JMenuItem.class, x -> x.getText().startsWith(Opcion)));
  }

  @Test
  void VerBuscarYElegirMarca() throws Exception {
    Sesion s = new Sesion();
    // Sends op 10, then the three-page Ventas document as op 52, then op 54 with Timp 4, the name
    // DEMO01 (each letter sent as its character code), OpCPF 0 and one copy.
    s.G("10 0 1 \"\"\n" + Documento.Ventas(0x10, 0).Linea() + "\n" + Documento.Op54(4, "DEMO01", 0, 1));
    Desplegar d = Visor();
    // While the viewer is up the main screen is hidden; the end of the test checks that it comes
    // back.
    assertFalse(Sisinf.PAN.isVisible());
    // Ventas has three pages, and the title reports that count.
    Sesion.Esperar(() -> d.getTitle().endsWith("Página 1 de 3"));
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_PAGE_DOWN);
    Sesion.Esperar(() -> Hoja(d).NumPag() == 2);
    Menu(s, d, "Páginas", "Regreso de Página");
    Sesion.Esperar(() -> Hoja(d).NumPag() == 1);
    // FacRed is the zoom factor the viewer keeps; picking 2.000 X must set it to exactly 2.0.
    Menu(s, d, "Tamaño", "2.000 X");
    Sesion.Esperar(() -> (Double) Sesion.Valor(d, "FacRed") == 2.0);

    // Ventas gives hit 1 only to its third page, and that page's last line is written with OpT 64.
    Menu(s, d, "Buscar", "Ultima ocurrencia");           // la palabra del host esta en la 3
    Sesion.Esperar(() -> Hoja(d).NumPag() == 3);
    s.Tecla(KeyEvent.VK_CONTROL, KeyEvent.VK_F);           // busqueda del usuario
    JDialog b = Sesion.Uno(JDialog.class, x -> x.getTitle().startsWith("Buscar en listado"));
    // Only page 2 holds Sur, so after the dialog closes the viewer moves back from page 3 to page
    // 2.
    s.Escribir("sur\n");
    Sesion.Esperar(() -> !b.isShowing() && Hoja(d).NumPag() == 2);
    s.Clic(Hoja(d), Hoja(d).getWidth() - 40, 40, InputEvent.BUTTON1_DOWN_MASK, 1);   // el foco vuelve al visor
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_UP);             // anterior: no hay otra
    assertEquals(2, Hoja(d).NumPag());

    s.Tecla(KeyEvent.VK_CONTROL, KeyEvent.VK_HOME);         // inicio del documento
    Sesion.Esperar(() -> Hoja(d).NumPag() == 1);
    Edicion e = Hoja(d);
    // MP must be set before it is read, because the mark list VM inside it is read next.
    Object[] MP = (Object[]) Sesion.Valor(e, "MP");
    Sesion.Esperar(() -> MP[0] != null);
    // The next lines turn the centre of the first mark's RecM into pixels: add 5, scale by FacRed,
    // then subtract the scroll offsets. For example, centre x 100, factor 2.0 and scrx 30 give
    // (105*2)-30 = 180.
    Rectangle r = (Rectangle) Sesion.Valor(((Vector<?>) Sesion.Valor(MP[0], "VM")).get(0), "RecM");
    double f = (Double) Sesion.Valor(e, "FacRed");
    int x = (int) ((r.getCenterX() + 5) * f) - (Integer) Sesion.Valor(e, "scrx");
    int y = (int) ((r.getCenterY() + 5) * f) - (Integer) Sesion.Valor(e, "scry");
    s.Clic(e, x, y, InputEvent.BUTTON1_DOWN_MASK, 1);        // se marca
    s.Clic(e, x, y, InputEvent.BUTTON1_DOWN_MASK, 1);        // y se elige
    // The second click at the same spot ends op 54 with this reply.
    assertEquals("op 54: 8 0 0 0 0 0 12 34", s.G("<"));
    // Choosing a mark closes the viewer and shows the main screen again.
    Sesion.Esperar(() -> Sisinf.PAN.isVisible());
    assertTrue(!d.isShowing());
    s.Fin();
  }

  @Test
  void ListaDePaginas() throws Exception {
    Sesion s = new Sesion();
    Documento c = new Documento(0x30, 0);
    // Five pages that each hold one line, "Pagina n", so every page is different.
    for (int i = 1; i <= 5; i++) c.Pagina("3 0" + Documento.Avance(36) + Documento.Texto(48, "Pagina " + i) + Documento.Avance(14), 0);
    c.Antes = "11 1 2:2 4:2";                               // paginas 2 a 4 preseleccionadas
    s.G("10 0 1 \"\"\n" + c.Linea() + "\n" + Documento.Op54(4, "LISTA1", 0, 1));
    Desplegar d = Visor();
    // Shift+L opens the page-list dialog.
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_L);
    JDialog l = Sesion.Uno(JDialog.class, x -> x.getTitle().startsWith("Lista de páginas"));
    s.Clic(Sesion.Uno(javax.swing.JRadioButton.class, x -> x.getText().equals("Lista")));
    // tx holds the dialog's text fields; after Lista is chosen, the first two show the range 2 to
    // 4 set by c.Antes.
    javax.swing.JTextField[] t = (javax.swing.JTextField[]) Sesion.Valor(l, "tx");
    assertEquals("2", t[0].getText());                     // las preseleccionadas
    assertEquals("4", t[1].getText());
    // Clears each of the first four fields with End and three Backspaces, then types 2, 3, 5 and 5
    // in turn.
    for (int i = 0; i < 4; i++) {
      s.Clic(t[i]);
      s.Tecla(KeyEvent.VK_END);
      for (int k = 0; k < 3; k++) s.Tecla(KeyEvent.VK_BACK_SPACE);
      s.Escribir(new String[] {"2", "3", "5", "5"}[i]);
    }
    // The dialog is closed by a WINDOW_CLOSING event rather than a button, and listaActiva must
    // then become false.
    l.dispatchEvent(new java.awt.event.WindowEvent(l, java.awt.event.WindowEvent.WINDOW_CLOSING));
    Sesion.Esperar(() -> !(Boolean) Sesion.Valor(d, "listaActiva"));
    s.Clic(Hoja(d), Hoja(d).getWidth() - 40, 40, InputEvent.BUTTON1_DOWN_MASK, 1);
    // Two Shift+PageDown presses from page 1 reach page 3, which is then removed from the list;
    // page 1 is added after Ctrl+Home.
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_PAGE_DOWN);
    s.Tecla(KeyEvent.VK_SHIFT, KeyEvent.VK_PAGE_DOWN);
    Sesion.Esperar(() -> Hoja(d).NumPag() == 3);
    Menu(s, d, "Lista", "Quitar página");
    s.Tecla(KeyEvent.VK_CONTROL, KeyEvent.VK_HOME);
    Sesion.Esperar(() -> Hoja(d).NumPag() == 1);
    Menu(s, d, "Lista", "Agregar página");
    // Escape ends op 54, and the reply carries the edited list.
    s.Tecla(KeyEvent.VK_ESCAPE);
    assertEquals("op 54: 12 0 1 2 0 1 0 2 0 5 0 5", s.G("<"));
    s.Fin();
  }

  @Test
  void OperacionDesconocidaEnElDocumento() throws Exception {   // un solo aviso y el programa deja de leer
    Sesion s = new Sesion();
    Documento c = Documento.Ventas(0, 0);
    // Puts the codes 99 and 98 ahead of the pages in the op 52 data.
    c.Antes = "99 98";
    s.G("10 0 1 \"\"\n" + c.Linea());
    // Exactly one Error Cancelacion dialog is found and closed by event.
    JDialog a = Sesion.Uno(JDialog.class, x -> "Error Cancelacion".equals(x.getTitle()));
    a.dispatchEvent(new java.awt.event.WindowEvent(a, java.awt.event.WindowEvent.WINDOW_CLOSING));
    // The script thread Ejec gets five seconds to end; it must then be dead, and no second error
    // dialog may remain.
    s.S.Ejec.join(5000);
    assertFalse(s.S.Ejec.isAlive());
    assertTrue(Sesion.Todos(JDialog.class, x -> "Error Cancelacion".equals(x.getTitle())).isEmpty());
    s.Fin();
  }

  @Test
  void ImagenesAlCambiarDePagina() throws Exception {  // las imagenes se vuelven a pintar sin repetir marcas ni rehacer la grafica
    Sesion s = new Sesion();
    // Image 1 is a PNG with one mark from op 60, and image 2 is a bar chart. Both are loaded with
    // op 70 as images 1 and 2 before the document that uses them.
    String Foto = s.IMAE("50 2 @" + GraficaTest.Png() + "  60 5:2 0 12 15 0 10:2 10:2");
    String Barras = s.IMAE("10 2 r\"Barras\" r\"\" r\"Mes\" r\"Monto\" 12 9" + GraficaTest.Serie("2026", 12) + " 17");
    Documento c = new Documento(0, 0);
    c.Imagenes.add(1);
    c.Imagenes.add(2);
    for (int i = 1; i <= 2; i++)
      c.Pagina("3 0" + Documento.Avance(36) + Documento.Texto(48, "Pagina " + i) + Documento.Texto(200, "      ", 4)
          + " 9 0:2 40:2 20:2 4800:3 0:3 0 9 1:2 200:2 100:2 20000:3 0:3 0" + Documento.Avance(14), 0);
    s.G("10 0 1 \"\"\n70 1:2 @" + Foto + "\n<\n70 2:2 @" + Barras + "\n<\n" + c.Linea() + "\n" + Documento.Op54(4, "IMAGEN", 0, 1));
    java.util.List<Throwable> Fallas = new java.util.ArrayList<Throwable>();
    // Collects uncaught exceptions from every thread, painting included, so the later assertion
    // can list them.
    Thread.setDefaultUncaughtExceptionHandler((h, e) -> Fallas.add(e));
    Desplegar d = Visor();
    // Ima holds the viewer's images. The chart's E is captured once it exists and is compared by
    // identity after the page changes.
    IMA[] Ima = (IMA[]) Sesion.Valor(d, "Ima");
    Sesion.Esperar(() -> Sesion.Valor(Ima[1], "E") != null);
    Object E = Sesion.Valor(Ima[1], "E");
    // Moving to page 2 and back makes both images paint again.
    Menu(s, d, "Páginas", "Avance de Página");
    Sesion.Esperar(() -> Hoja(d).NumPag() == 2);
    Menu(s, d, "Páginas", "Regreso de Página");
    Sesion.Esperar(() -> Hoja(d).NumPag() == 1);
    assertTrue(Fallas.isEmpty(), Fallas.toString());       // texto justificado de solo blancos
    // TotMar must stay 1 after the repaint.
    assertEquals(1, Ima[0].TotMar);
    assertTrue(E == Sesion.Valor(Ima[1], "E"));             // la grafica con marco no cambio de medidas
    Menu(s, d, "Controles", "Terminar");
    s.G("<");
    s.Fin();
  }
}
