/*
 * Shows a Swing window that takes the user through four stages: choosing files, then record
 * groups, then variables, then typing a selection condition. It keeps what was chosen so the reply
 * can be packed into bytes. The constructor opens stage 1, and DefRG, DefVar and InfoSelTE each
 * swap the centre panel for the next stage through PonerEtapa. Aceptar or Cancelar sets HayExp,
 * which HayExpCAS reports, and EnvioELS then encodes the current stage's Sel or Seleccion. The
 * Info, InfoLL and InfoTabla calls only append lines. GeneraPrograma joins those lines with
 * Elegidos into the program text, and TerminarCAS disposes the frame.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/******************************************************************************/

/** Ventana de selección y programa del CAS (operaciones 80 a 92).            */
//
//  Lectura elegida donde el host deja lugar:
//  - Etapas: 1 archivos (op 80), 2 grupos (82, 83), 3 variables (84, 85) y
//    4 selección (86); la ventana responde a la etapa que acaba de terminar.
//  - EnvioELS: [N][estado] + datos, N la longitud total en un byte; estado 0
//    aceptado, 1 cancelado (entonces solo [2][1]). Números en dos dígitos base
//    100. Archivos: [n][posiciones][Salvar 0/1][ProSal, 0 = ninguno]; grupos y
//    variables: [n][posiciones]; selección: [L][texto codificado]. Las
//    posiciones cuentan desde 1; se envían a lo más MaxSel.
//  - Ap es la posición del archivo (desde 1) en la lista de la op 80.
//  - Tras Cancelar la ventana se oculta y queda cancelada: las etapas que
//    siguen responden [2][1] de inmediato; la op 81 la cierra.
//  - TipoX verdadero: la segunda parte de la igualdad es una constante.
//  - El programa generado es texto, un renglón por línea terminado en CR LF.

class Cas extends JFrame implements ActionListener {

  private static final long serialVersionUID = 1;
  /**
   * Caps how many positions are copied into Sel. For stage 1 the reply is then at most 2 + 2 +
   * 2*120 + 1 + 2 = 247 bytes, so the total still fits in the single length byte.
   */
  private static final int MaxSel = 120;               // Posiciones a enviar

  private String LetCAS, LetNomE;                       // Letreros del CAS
  private String[] NomArc;                              // Archivos del host
  private int Etapa;                                    // Etapa en curso
  /**
   * Volatile so that a write made on the Swing event thread by actionPerformed or Cancelar is seen
   * by whichever thread calls HayExpCAS.
   */
  private volatile boolean HayExp;                      // Terminó la etapa
  private boolean Cancelado;                            // Se canceló el CAS
  /**
   * Holds 1-based positions in list order. PonerEtapa resets it to empty, so a stage accepted with
   * nothing chosen sends a count of 0.
   */
  private int[] Sel;                                    // Posiciones elegidas
  /**
   * Runs parallel to the rows shown in Lista, so a selected index i is reported as Nom[i] rather
   * than as the longer row text.
   */
  private String[] Nom;                                 // Nombres de la lista
  private String Seleccion;                             // Condición de selección
  /**
   * Gets one line per accepted stage, and GeneraPrograma writes these lines before Ligas and Info.
   */
  private Vector<String> Elegidos;                      // Lo elegido, por etapa
  private Vector<String> Ligas;                         // Ligas (op 92)
  private Vector<String> Info;                          // Informes (ops 87-91)

  private JLabel LetEtapa;
  private JPanel Centro;
  private JList<String> Lista;
  private JTextField TexSel;
  private JCheckBox CSalvar;
  private JComboBox<String> CProSal;
  private JTextArea Resumen;
  private JButton BAceptar, BCancelar;

  /**
   * Every per-file array must hold at least TotArc entries. When Salvar is false no check box is
   * made, and an empty ProSal leaves no combo box; EnvioELS then sends 0 for both.
   */
  Cas(String LetCAS, String LetNomE, int TotArc, int[] RegArc, String[] NomArc6,
      String[] NomArc40, int[] NGR0, int[] NumRG, boolean Salvar, String[] ProSal) {

    super(LetCAS);
    boolean Idioma = ParmSis.SacarIdioma();
    this.LetCAS = LetCAS; this.LetNomE = LetNomE;
    NomArc    = NomArc40;
    Seleccion = "";
    Elegidos  = new Vector<String>();
    Ligas     = new Vector<String>();
    Info      = new Vector<String>();

    // The title-bar close goes through Cancelar, which hides the frame without disposing it, so
    // later EnvioELS calls can still answer the cancelled state.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) { Cancelar(); }
    });

    LetEtapa = new JLabel(LetNomE);
    Centro   = new JPanel(new BorderLayout());
    Lista    = new JList<String>();
    TexSel   = new JTextField(40);
    Resumen  = new JTextArea(8, 50);
    Resumen.setEditable(false);

    JPanel Botones = new JPanel(new FlowLayout());
    if (Salvar) {
      CSalvar = new JCheckBox(Idioma ? "Salvar" : "Save");
      Botones.add(CSalvar);
    }
    if (ProSal.length > 0) {
      CProSal = new JComboBox<String>();
      // The blank first item makes index 0 mean no program. Index k then stands for ProSal[k-1]
      // and is sent unchanged.
      CProSal.addItem("");
      for (int i = 0; i < ProSal.length; i++) CProSal.addItem(ProSal[i]);
      Botones.add(CProSal);
    }
    BAceptar  = new JButton(Idioma ? "Aceptar"  : "Accept");
    BCancelar = new JButton(Idioma ? "Cancelar" : "Cancel");
    BAceptar.addActionListener(this);
    BCancelar.addActionListener(this);
    Botones.add(BAceptar);
    Botones.add(BCancelar);

    JPanel Sur = new JPanel(new BorderLayout());
    Sur.add(new JScrollPane(Resumen), BorderLayout.CENTER);
    Sur.add(Botones, BorderLayout.SOUTH);
    getContentPane().add(LetEtapa, BorderLayout.NORTH);
    getContentPane().add(Centro,   BorderLayout.CENTER);
    getContentPane().add(Sur,      BorderLayout.SOUTH);

    // Each row shows the long name, the short name in parentheses and two counts. NomArc40 is
    // passed as Nom, so the report line lists long names only.
    String[] Ren = new String[TotArc];
    for (int i = 0; i < TotArc; i++)
      Ren[i] = NomArc40[i] + " (" + NomArc6[i] + ")  " + RegArc[i] + "  " + NumRG[i];
    PonerEtapa(1, LetNomE, Ren, NomArc40);

    setSize(640, 480);
    setLocationRelativeTo(null);
    setVisible(true);

  } // Cas                                                           ***********

  /**
   * Clears Sel and HayExp so that the new stage starts unanswered. Save and program are enabled
   * only in stage 1 because only that reply carries them. A null Ren means stage 4, so the text
   * field replaces the list.
   */
  private void PonerEtapa(int e, String Let, String[] Ren, String[] Nom) {

    Etapa = e; this.Nom = Nom; Sel = new int[0]; HayExp = false;
    LetEtapa.setText(Let);
    if (CSalvar != null) CSalvar.setEnabled(e == 1);
    if (CProSal != null) CProSal.setEnabled(e == 1);
    Centro.removeAll();
    if (Ren == null) Centro.add(TexSel, BorderLayout.NORTH);
    else {
      Lista.setListData(Ren);
      Centro.add(new JScrollPane(Lista), BorderLayout.CENTER);
    }
    // Needed after removeAll and add on a frame that is already shown; otherwise the previous
    // stage's component can stay on screen.
    validate(); repaint();

  }

  /**
   * An out-of-range Ap falls back to its number, so Ap 0 gives the text "0".
   */
  private String NomArcAp(int Ap) {                       // Nombre del archivo
    if (Ap >= 1 && Ap <= NomArc.length) return NomArc[Ap - 1];
    return String.valueOf(Ap);
  }

  private void Informe(Vector<String> V, String Ren) {   // Guardar y mostrar
    V.add(Ren);
    Resumen.append(Ren + "\n");
  }

  boolean HayExpCAS() { return HayExp; }

  /**
   * Returns false with no change to the window once the window is cancelled. With TotRG 0 it still
   * switches to stage 2 with an empty Sel and returns false, so EnvioELS sends [4][0][0][0]
   * without any click.
   */
  boolean DefRG(int Ap, int TotRG, int[] NumRG, int[] BitLL, int[] NumRGD,
                String[] NomRG, int[] NumVar) {             // Grupos de registros

    if (Cancelado) return false;
    String[] Ren = new String[TotRG];
    for (int i = 0; i < TotRG; i++)
      Ren[i] = NomRG[i] + " (" + NumRG[i] + ")  " + NumVar[i];
    PonerEtapa(2, LetNomE + " - " + NomArcAp(Ap), Ren, NomRG);
    return TotRG > 0;

  }

  /**
   * Works like DefRG for stage 3, and its rows show each name with its number.
   */
  boolean DefVar(int Ap, int TotVar, int[] RegVar, String[] NomVar, int[] NumAIG,
                 int[] RegVIG, int[] NumLL, int[] NVGLL) {  // Variables

    if (Cancelado) return false;
    String[] Ren = new String[TotVar];
    for (int i = 0; i < TotVar; i++)
      Ren[i] = NomVar[i] + " (" + RegVar[i] + ")";
    PonerEtapa(3, LetNomE + " - " + NomArcAp(Ap), Ren, NomVar);
    return TotVar > 0;

  }

  /**
   * When the window is cancelled it marks the stage finished at once, so nothing waits on
   * HayExpCAS. Nom is null here because stage 4 never indexes it.
   */
  void InfoSelTE() {                                      // Condición de selección

    if (Cancelado) { HayExp = true; return; }
    PonerEtapa(4, LetNomE, null, null);
    TexSel.requestFocus();

  }

  @Override
  public void actionPerformed(ActionEvent e) {            // Aceptar o Cancelar ***

    if (e.getSource() == BCancelar) { Cancelar(); return; }
    // Ignores a second Aceptar on a stage that is already answered, so a double click cannot
    // overwrite Sel or add a second line to Elegidos.
    if (HayExp || Cancelado) return;
    String Ren;
    if (Etapa == 4) {
      Seleccion = TexSel.getText().trim();
      // An empty condition appears as "*" in the program text but is sent to the host with length
      // 0.
      Ren = "SELECCION " + (Seleccion.length() == 0 ? "*" : Seleccion);
    } else {
      int[] Ind = Lista.getSelectedIndices();
      // getSelectedIndices returns ascending indices. Only the first MaxSel are kept, both in Sel
      // and in the report line.
      Sel = new int[Math.min(Ind.length, MaxSel)];
      Ren = Etapa == 1 ? "ARCHIVOS" : (Etapa == 2 ? "GRUPOS" : "VARIABLES");
      for (int i = 0; i < Sel.length; i++) {
        Sel[i] = Ind[i] + 1;
        Ren += " " + Nom[Ind[i]];
      }
    }
    Informe(Elegidos, Ren);
    HayExp = true;

  }

  private void Cancelar() {                                // Cancelar el CAS ***

    // Never reset, so every later stage method returns early and EnvioELS answers [2][1] until
    // TerminarCAS.
    Cancelado = true;
    HayExp = true;
    setVisible(false);

  }

  /**
   * Fills Buf and returns the length that is also stored in Buf[0]. For example, choosing rows 0
   * and 2 with Save checked and program index 2 gives n=2, then 0,2 for the count, 0,1 and 0,3 for
   * the positions, 1 for Save and 0,2 for the program: [11][0][0][2][0][1][0][3][1][0][2].
   */
  int EnvioELS(byte[] Buf) {                              // Respuesta al host ***

    int n = 2;
    if (Cancelado) { Buf[0] = 2; Buf[1] = 1; return 2; }
    Buf[1] = 0;
    if (Etapa == 4) {
      // getBytes uses the platform default charset. At most 80 bytes go out, each through
      // Sisinf.ConvX, so "IMPORTE > 100" gives [16][0][13] followed by 13 bytes.
      byte[] TBuf = Seleccion.getBytes();
      int lon = Math.min(TBuf.length, 80);
      Buf[n++] = (byte) lon;
      for (int i = 0; i < lon; i++) Buf[n++] = Sisinf.ConvX(TBuf[i]);
    } else {
      n = Pasa2(Buf, n, Sel.length);
      for (int i = 0; i < Sel.length; i++) n = Pasa2(Buf, n, Sel[i]);
      if (Etapa == 1) {
        Buf[n++] = (byte) (CSalvar != null && CSalvar.isSelected() ? 1 : 0);
        n = Pasa2(Buf, n, CProSal == null ? 0 : CProSal.getSelectedIndex());
      }
    }
    Buf[0] = (byte) n;
    return n;

  }

  /**
   * Splits v into a high and a low base-100 digit; for example, 123 becomes 1, 23. For 0 to 9999
   * both bytes stay within 0..99.
   */
  private int Pasa2(byte[] Buf, int ap, int v) {          // Dos dígitos base 100
    Buf[ap++] = (byte) (v / 100);
    Buf[ap++] = (byte) (v % 100);
    return ap;
  }

  /**
   * Report lines are kept in arrival order with fields separated by single spaces and nothing
   * quoted.
   */
  void InfoArcSel(int Ap, int Caso, int ApD, int ApN, String NomArc6S, String NomArc40S) {
    Informe(Info, "ARCHIVO " + Ap + " " + Caso + " " + ApD + " " + ApN + " "
                  + NomArc6S + " " + NomArc40S);
  }

  void InfoRecSel(int Ap, int Caso, int ApD, int ApN, int NumRx, String NomRx) {
    Informe(Info, "REGISTRO " + Ap + " " + Caso + " " + ApD + " " + ApN + " "
                  + NumRx + " " + NomRx);
  }

  void InfoVarSel(int Ap, int Caso, int ApD, int ApN, String NomPro, String NomVS,
                  String LetImp, int Tipo, int DecLon, int LonCE) {
    Informe(Info, "VARIABLE " + Ap + " " + Caso + " " + ApD + " " + ApN + " " + NomPro
                  + " " + NomVS + " \"" + LetImp + "\" " + Tipo + " " + DecLon + " " + LonCE);
  }

  void InfoSelQ(int Ap, int Caso, int ApD, int ApN) {
    Informe(Info, "SELQ " + Ap + " " + Caso + " " + ApD + " " + ApN);
  }

  /**
   * T2c must be at least as long as T1c. Each pair goes on its own indented line joined by CR LF,
   * so one Info element spans several program lines.
   */
  void InfoTabla(int Ap, int ApN, String NomTab, int[] TCB, String[] T1c, String[] T2c) {
    String Ren = "TABLA " + Ap + " " + ApN + " " + NomTab;
    for (int i = 0; i < TCB.length; i++) Ren += " " + TCB[i];
    for (int i = 0; i < T1c.length; i++) Ren += "\r\n  " + T1c[i] + " " + T2c[i];
    Informe(Info, Ren);
  }

  /**
   * IGV1, IGV2 and TipoX are parallel arrays, as are NomVar and AreaCom. The result goes into
   * Ligas, which the program lists ahead of Info.
   */
  void InfoLL(int Ap, int NGLL, String Disco, String Liga, String Seg, String[] NomVar,
              boolean[] AreaCom, String[] IGV1, String[] IGV2, boolean[] TipoX) {
    String Ren = "LIGA " + NomArcAp(Ap) + " LLAVE " + NGLL + " DISCO " + Disco
                 + " LIGA " + Liga + " SEGMENTOS " + Seg;
    for (int i = 0; i < IGV1.length; i++)
      Ren += "\r\n  " + IGV1[i] + " = " + (TipoX[i] ? "\"" + IGV2[i] + "\"" : IGV2[i]);
    for (int i = 0; i < NomVar.length; i++)
      Ren += "\r\n  VAR " + NomVar[i] + (AreaCom[i] ? " COMUN" : "");
    Informe(Ligas, Ren);
  }

  /**
   * Builds the text in this order: header, PROGRAMA, Elegidos, Ligas, Info, one USA line per NomAC
   * entry, then FIN. It returns the body and writes a 6-byte reply header into Buf.
   */
  byte[] GeneraPrograma(String[] NomAC, String PrgFin, byte[] Buf) {  // Programa

    StringBuilder P = new StringBuilder();
    P.append("* " + LetCAS + " - " + LetNomE + "\r\n");
    P.append("PROGRAMA " + PrgFin + "\r\n");
    for (String Ren : Elegidos) P.append(Ren + "\r\n");
    for (String Ren : Ligas)    P.append(Ren + "\r\n");
    for (String Ren : Info)     P.append(Ren + "\r\n");
    for (int i = 0; i < NomAC.length; i++) P.append("USA " + NomAC[i] + "\r\n");
    P.append("FIN " + PrgFin + "\r\n");

    // The length is counted in bytes of the default charset, not in characters. For example,
    // L=12345 is split into 1, 23, 45 at Buf[1..3].
    byte[] Prg = P.toString().getBytes();
    int L = Prg.length;
    Buf[0] = 6;
    Buf[1] = (byte) (L / 10000);
    Buf[2] = (byte) (L / 100 % 100);
    Buf[3] = (byte) (L % 100);
    Buf[4] = 0; Buf[5] = 0;
    return Prg;

  }

  /**
   * The only place the frame is disposed; after a cancellation it is merely hidden.
   */
  void TerminarCAS() { dispose(); }                        // Cerrar la ventana

} // Cas

/******************************************************************************/
