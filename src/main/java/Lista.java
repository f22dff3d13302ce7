/*
 * Lets the user pick which pages to include: all, the current one, none, or up to eight typed
 * min–max ranges. The chosen mode is kept in `tpa` as 1 to 4. Radio buttons only change the mode
 * and enable the range fields. When the window closes, the caller's `pags` array is overwritten in
 * place according to the final mode, and then `dsp.ListaFin(tpa)` is called. `Interior` places
 * every component by absolute coordinates and fills the range fields from `pags` when range mode
 * is on.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class Lista extends JDialog {

  private static final long serialVersionUID = 1L;
  private Interior in;
  private int w,h; // Tamaño de la ventana
  private Desplegar dsp;
  private String[] Strs;
  private boolean[] pags;
  private JRadioButton[] rb;
  private ButtonGroup group;
  private JTextField[] tx;
  private JLabel[] lb;
  private int tpa;
  private int np;
//------------------------------------------------------------------
//------------------------------------------------------------------
  Lista(Desplegar ds,int tpa,boolean pags[],int np,String Strs[],int mne[]) {
    // `Strs` supplies text by index: 29–32 for the radio buttons, 33 for the title, and 34–35 for
    // the column headers.
    this.Strs=Strs;
    // The array is kept by reference, and `windowClosing` writes into it, so the caller sees the
    // selection without any return value.
    this.pags=pags; // Regresar valores modificados
    this.tpa=tpa;   // Tipo de selección de páginas
    // `np` is 1-based. Mode 2 marks `pags[np-1]`, so `np` must lie between 1 and `pags.length`.
    this.np=np;
    super.setTitle(Strs[33]);
    rb=new JRadioButton[4];
    // The sixteen fields form eight ranges: each even index holds the minimum and the following
    // odd index holds the maximum.
    tx=new JTextField[16];
    lb=new JLabel[4];
    int i;
    for(i=0;i<4;i++) {
      rb[i]=new JRadioButton(Strs[i+29]); rb[i].setMnemonic(mne[i+29]);
      rb[i].setBackground(Color.lightGray);
    }
    for(i=0;i<2;i++) lb[i]=new JLabel(Strs[34+i],SwingConstants.CENTER);
    // The second pair of headers repeats the texts of the first pair, one pair above each column
    // of ranges.
    for(i=2;i<4;i++) lb[i]=new JLabel(Strs[34+i-2],SwingConstants.CENTER);
    for(i=0;i<16;i++) tx[i]=new JTextField(5); // 5 columnas
    dsp=ds;
    // The fixed 400×150 size is also what `Interior` uses to compute its column widths.
    w=400; h=150;
    setBounds(20,40,w,h);
    setFocusable(true);
    addWindowListener(new DlgEventos());
    in=new Interior();
    in.setBounds(0,0,w,h);
    getContentPane().add(in);
  }
//-------------------------------------------------------------------------------------
  class DlgEventos extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      int i;

      switch (tpa) {
        case 1: for(i=0;i<pags.length;i++) Lista.this.pags[i]=true; break;
        case 2: for(i=0;i<pags.length;i++) Lista.this.pags[i]=false; Lista.this.pags[Lista.this.np-1]=true; break;
        case 3: for(i=0;i<pags.length;i++) Lista.this.pags[i]=false; break;
        // Typed numbers are 1-based, so "3" and "5" mark `pags[2]` through `pags[4]`. A pair with
        // an empty field, a non-number, a reversed order or a value outside the page count is
        // skipped. Overlapping ranges simply set the same entries true again.
        case 4: for(i=0;i<pags.length;i++) Lista.this.pags[i]=false;
                for(int j=0;j<8;j++) {
                  String min=tx[j*2].getText();
                  String max=tx[1+j*2].getText();
                  if (min.compareTo("")!=0 && max.compareTo("")!=0) {
                    int mi,ma;
                    try {
                      mi=Integer.parseInt(min); ma=Integer.parseInt(max);
                    } catch(NumberFormatException nfe) { continue; } // Rango inválido, se ignora
                    mi--; ma--; // Convertir en base cero
                    if (mi>=0 && mi<pags.length && ma>=mi && ma<pags.length)
                      for(i=mi;i<=ma;i++) Lista.this.pags[i]=true;
                  }
                }
                break;
     }
     // Called after `pags` is updated, with the mode that was active at close.
     dsp.ListaFin(tpa);
   }
  }
//-------------------------------------------------------------------------------------
  class Interior extends JComponent implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * `ww` is a quarter of the usable width: (400−20)/4 = 95.
     */
    Interior() { int x=20,y=20,ww=(w-20)/4,hh=20;
      int i,xx;
      group=new ButtonGroup();
      for(i=0;i<4;i++) { add(rb[i]); rb[i].setBounds(x,y,ww,hh); rb[i].addActionListener(this); group.add(rb[i]); y=y+hh+4; }
      // The range fields start right of the radio buttons at x = 20+95+25 = 140, each 50 px wide.
      x=x+ww+25; ww=50; y=35; hh=18;
      xx=x;
      add(lb[0]); lb[0].setBounds(xx,y-22,50,20); xx+=54;
      add(lb[1]); lb[1].setBounds(xx,y-22,50,20); xx+=72;
      add(lb[2]); lb[2].setBounds(xx,y-22,50,20); xx+=54;
      add(lb[3]); lb[3].setBounds(xx,y-22,50,20);
      for(i=0;i<4;i++) { add(tx[i*2]); tx[i*2].setBounds(x,y,ww,hh)     ;
                         add(tx[i*2+1]); tx[i*2+1].setBounds(x+ww+4,y,ww,hh)  ;
                         y=y+hh+2; }
      // The second column of ranges (fields 8–15) starts at 140+100+22 = 262.
      x=x+ww*2+22; y=35;
      for(i=4;i<8;i++) { add(tx[i*2]); tx[i*2].setBounds(x,y,ww,hh)     ;
                         add(tx[i*2+1]); tx[i*2+1].setBounds(x+ww+4,y,ww,hh)  ;
                         y=y+hh+2; }
      // The initial selection mirrors `tpa`, and the range fields are editable only in mode 4.
      switch (tpa) {
        case 1: rb[0].setSelected(true); Control(false); break;
        case 2: rb[1].setSelected(true); Control(false); break;
        case 3: rb[2].setSelected(true); Control(false); break;
        case 4: rb[3].setSelected(true); Control(true); break;
      }
    }

//-------------------------------------------------------------------------------------
    public void paintComponent(Graphics g) {
      Rectangle r=getBounds();
      int w=r.width-1;
      int h=r.height-1;
      g.setColor(Color.lightGray); g.fillRect(0,0,w,h);
      g.setColor(Color.white);
      // Each frame is drawn in white and again in gray shifted by one pixel, which gives an etched
      // edge around the button group and the range group.
      g.drawRect(15,10,10+(w-20)/4,110);
      g.setColor(Color.gray);
      g.drawRect(16,9,10+(w-20)/4,110);
      g.setColor(Color.white);
      g.drawRect(40+(w-20)/4,10,242,110);
      g.setColor(Color.gray);
      g.drawRect(41+(w-20)/4,9,242,110);
    }
//-------------------------------------------------------------------------------------
    private void Control(boolean activar) { int i;
      for(i=0;i<16;i++) {
        tx[i].setEnabled(activar);
      }
      // Rebuilds the fields from `pags`, turning each run of true entries into one 1-based range.
      // For example, true, true, false, true gives "1"–"2" and then "4"–"4", the last one set by
      // the check after the loop.
      if (activar) {
        for(i=0;i<16;i++) tx[i].setText("");
        int v=-1;
        int j=0;
        i=0;
        do {
          if (v==-1 && pags[i]) {
            v=i+1;
            tx[j*2].setText(String.valueOf(v));
          }
          else
            if (v!=-1 && !pags[i])
            { tx[1+j*2].setText(String.valueOf(i));
              j++;
              v=-1;
            }
          i++;
        } while (j<8 && i<pags.length);
        if (v!=-1) {
          tx[1+j*2].setText(String.valueOf(i));
        }
      }
    }

//-------------------------------------------------------------------------------------
//
// Atender botones
//-------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent ae) {
      // Only `tpa` and the field state change here. Choosing range mode again refills the fields
      // from `pags`, which drops any text typed earlier.
      if (ae.getSource()==rb[0]) {
        tpa=1;  // Todas
        Control(false);
      }
      if (ae.getSource()==rb[1]) {
        tpa=2;  // Actual
        Control(false);
      }
      if (ae.getSource()==rb[2]) {
        tpa=3;  // Ninguna
        Control(false);
      }
      if (ae.getSource()==rb[3]) {
        tpa=4;  // Selección de páginas
        Control(true);
      }
    }
  }
}
