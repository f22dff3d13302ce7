import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * TPC selects the layout: 1 builds the ten image-control buttons and 2 builds the mark menu. Paint
 * and event handling follow the same two values.
 */
class Control extends JComponent implements ActionListener {	// Control propio
private static final long serialVersionUID = 1L;
private int	TPC;				// tipo de control
private String[]	et;			// etiquetas
private String[]	ts;			// títulos
private JButton[]	bt;			// botones de comandos generales
private JButton[]	btc;		// botones de colores
private JButton[]	btm;		// botones de tipos de marca
private JButton[]	btx;		// botones de simples
private boolean		prop;		// bandera de proporción
private GrColor		color;		// colores de selección
private boolean		cnegro;		// bandera de blanco y negro
private boolean		dlgact;		// positivo si hay un diálogo activo
private int	ht;					// altura mínima de letreros
private FontMetrics	fm;			// información de fuentes
private ModIma	IM;			// ref de la imagen
private LMI		SUP;			// ref de la lámina
private String	dim;			// dimensiones
private JTextField	txt;		// etiqueta para NumMar
private MAR		mm;				// un item para muestra
public int	tmm;				// tamaño de marca
public int	clm;				// color de línea de marca
public int	cfm;				// color interno de marca
public int	tpm;				// tipo de marca
private int xtmm;				// tamaño de marca anterior
private int xclm;				// color de línea de marca anterior
private int xcfm;				// color interno de marca anterior
private int xtpm;				// tipo de marca anterior
private int xnmm;				// número de marca anterior
//
Control(int tpc, boolean qc, LMI Csup, ModIma Cima, Font fn, GrColor color) {
		this.color = color;
		dlgact	= false;
		IM		= Cima;
		SUP		= Csup;
		TPC		= tpc;
		prop	= true;
		dim		= new String();
		cnegro	= false;			// foto original en blanco y negro
		fm		= this.getFontMetrics(fn);
		ht = fm.getAscent()+fm.getDescent();		// altura mínima de letreros
		switch (TPC) {
		case 1 :
			et = new String[6];
			 et[0] = new String("General");
			 et[1] = new String("Rotación");
			 et[2] = new String("Espejo");
			 et[3] = new String("Selección");
			 et[4] = new String("Ancho X Largo");
			 et[5] = new String("(en pixeles)");
			 ts = new String[2];
			ts[0] = new String("Controles");
			ts[1] = new String("Tamaño");
			bt = new JButton[10];
			 for (int i=0; i<10; i++) Boton(i);
			// BOTONES
			int y = 5 + (2 * ht);
			// Rows are 38 px apart, a 32 px button plus a 6 px gap. paintComponent case 1 advances
			// by the same amounts to place its labels between rows, so keep both in step.
			y += 5; // espacio extra para el título
			bt[0].setBounds(25,  y, 32, 32); bt[1].setBounds(63, y, 32, 32);
			y += 38;
			bt[2].setBounds(25,  y, 32, 32); bt[3].setBounds(63, y, 32, 32);
			y += 38;
			y += ht; // espacio extra para el título
			bt[4].setBounds(25,  y, 32, 32); bt[5].setBounds(63, y, 32, 32);
			y += 38;				
			y += ht; // espacio extra para el título
			bt[6].setBounds(25, y, 32, 32); bt[7].setBounds(63, y, 32, 32);
			y += 38;
			y += ht; // espacio extra para el título
			bt[8].setBounds(25,  y, 32, 32); bt[9].setBounds(63, y, 32, 32);
			y += 38;
			   // controles seleccion
  	  	    if (qc) { // se acaba de prender el botón
  	  	    	// With qc set, the paste, multiply, erase and crop buttons for the active image
  	  	    	// (bt[4] to bt[7]) start disabled.
  	  	    	for (int i=4; i<8; i++) bt[i].setEnabled(false);
  	  	    }
			break;
		case 2 :
			 ts = new String[3];
			ts[0] = new String("Controles");
			ts[1] = new String("Marcas");
			ts[2] = new String("Colores");
			et = new String[3];
			 et[0] = new String("Número");
			 et[1] = new String("Líneas");
			 et[2] = new String("Fondo");
			 bt = new JButton[4];
			btm = new JButton[12];
			btc = new JButton[32];
			btx = new JButton[3];
			// Botones principales
			 y	= 12 + ht;	// primera altura despues de un título
			 int n = 0;				// contador de ícoonos
			 int x = 25;				// toma el valor de x inicial
			 for (int j=0; j<2; j++) {
				 for (int i=0; i<2; i++) {
				 	 Boton(n);
					 bt[n].setBounds(x, y, 32, 32);
					 x += 38;
					 n++;
		  		 }				 
				 x = 25;
				 y += 34;
	  	 	 }
			 y	+= 20 + ht;	// inicial despues de un título
			 // marcas
 			n	= 0;				// contador de ícoonos
 			x	= 9;				// toma el valor de x inicial
 			for (int j=0; j<3; j++) {
 				for (int i=0; i<4; i++) {
 				 	 BotonM(n);
 					 btm[n].setBounds(x, y, 25, 25);
	 				 x += 25;
 					 n++;
 		  		 }				 
 				 x = 9;
 				 y += 25;
  	 		 }
 			y += 4;
 			// flechas de control de tamaño
 			x	= 93;
 			// The arrows stack 20 px apart: btx[0] erases, btx[1] grows and btx[2] shrinks.
 			for (int i=0; i<3; i++) {
 				 BotonX(i);
				 btx[i].setBounds(x, y, 20, 20);
				 y += 20;
  		    }
			// etiqueta de número de marca
 			y += 4;
			txt = new JTextField(5);
			txt.setBounds(60, y, 50, ht+6);
			add(txt);
			// colores de líneas
 			y += (2 * ht) + 30;
 			x = 2;
 			n = 0;
 			int yi = y;
 			btc = new JButton[32];
			 for (int i=0; i<32; i++) BotonC(i);
 			 for (int i=0; i<2; i++) {
				 for (int j=0; j<4; j++) {
					 // Four rows of 13 px. Each pass places line colours n and n+8 at x and x+13,
					 // and fill colours n+16 and n+24 sixty pixels to the right. The second pass
					 // shifts x by 27, so with the start value of 2, line colours sit in columns
					 // 2, 15, 29 and 42.
					 btc[n].setBounds(x,   y, 13, 13);
					 btc[n+8].setBounds(x+13, y, 13, 13);
					 btc[n+16].setBounds(x+60, y, 13, 13);
					 btc[n+24].setBounds(x+73, y, 13, 13);
					 y += 13;
					 n++;
				 }
				 x += 27;
				 y = yi;	
			 }
			 // muestra por defecto
			 tpm = 0;
			 tmm = 20;
			 clm = 0;
			 cfm = 15;
 			 CreaMarca();
			 // bloquear la flecha para borrado
			 btx[0].setEnabled(false);
			 // número de la marca
			 IncNumMar(0);
			break;
		}
}
 // instanciar una nueva imagen
 public void PonImagen(ModIma Cima) { // poner la propiedad a verdadero
 	IM = Cima;
 	// A new image starts with proportion on, so icon 8 here matches prop=true.
 	prop	=  true;
	bt[8].setIcon(SUP.icono(8, 1));
	CreaMarca();
 }
 // cambiar cualquier aspecto de la marca
 private void CreaMarca() {
 	// The sample size is the mark size scaled by the image factor IM.f; for example, tmm=20 with
 	// f=0.5 gives wh=10. The mark is centred at (47, 2*ht+208) inside the 85x59 box that
 	// paintComponent case 2 draws at (5, 2*ht+179). This repaint covers that same box, so change
 	// all three together.
 	int wh = (int) (IM.f * tmm);
 	mm = new MAR(0, tpm, clm, cfm, 47, 2*ht + 208, wh);
	this.repaint(5, (2*ht + 179), 85, 59);
 }
// poner la bandera de diálogo activo con cualquier valor
public void Congela(boolean c) { dlgact = c; }
// pone la dimensión de región inactiva
 public void DimRec(int w, int h, double f){	
	// Divide by the display factor so the label shows source pixels; for example, w=300 with f=1.5
	// shows 200.
	w = (int) (w / f); h = (int) (h / f);
  	dim = new StringBuilder().append(w).append(" X ").append(h).toString();
	// This must match paintComponent case 1, which clears from 9*ht+208 downward and puts the
	// dimension baseline at 10*ht+212.
	int y = (9*ht + 214); // posición en Y de la dimensión
  	this.repaint(3, y, (getWidth()-9), 2*ht);
 }
 
 // obtener el número completo de la etiqueta de marca
 public int NumMar() {
	 // Only plain digits are accepted. Empty text, a sign or a space returns 0, and so does a
	 // digit string beyond int range such as "99999999999", through the catch.
	 String t = txt.getText();
	 if (t == null) return 0;
	 if (t.length() == 0) return 0;
	 byte[] b = t.getBytes();
	 for (int i=0;	i<t.length(); i++) {
		if (b[i] < '0' || b[i] > '9') return 0;
	 }
	 try { return Integer.valueOf(t).intValue(); }
	 catch (NumberFormatException e) { return 0; }
 }
 
 // cambiar el número de la etiqueta a un nuevo entero
 public void IncNumMar(int nm) {
	 // The label proposes the number after nm, so the constructor's call with 0 shows "1".
	 nm++;
	 String t = String.valueOf(nm);
	 txt.setText(t);
 }

 // guardar el registro actual y poner las nuevas
 public void DesplegarMarca(int nm, int tp, int cl, int cf, int tm) {
	 // guardar los actuales
	 xtmm = tmm;
	 xclm = clm;
	 xcfm = cfm;
	 xtpm = tpm;
	 xnmm = NumMar();
	 // caragar las nuevas
	 tmm = tm;
	 clm = cl;
	 cfm = cf;
	 tpm = tp;
	 CreaMarca();
	 // cambiar el texto de la etiqueta
	 String t = String.valueOf(nm);
	 txt.setText(t);
 }
 
 // restaurar el registro actual y el borrado
 public void RestableceMarca(boolean desp) {
	 if (!desp) {
		 // If the image refuses to release the mark, nothing is restored and the erase arrow stays
		 // enabled.
		 if (!IM.LiberaMarca(NumMar(), tpm, clm, cfm, tmm)) return;
		 // desactivar el botón del borrado
		 btx[0].setEnabled(false);
	 }
	 // caragar las actuales
	 tmm = xtmm;
	 clm = xclm;
	 cfm = xcfm;
	 tpm = xtpm;
	 CreaMarca();
	 // cambiar el texto de la etiqueta
	 String t = String.valueOf(xnmm);
	 txt.setText(t);
 }
 
 // un selector de marca se prendió y el borrado se puede activar
 public void SeleccionaMarca() { btx[0].setEnabled(true); }
 
 private void Boton(int n) {
	 // Button 9 starts with icon 19, which matches cnegro=false. Case 15 of RControl toggles
	 // between icons 9 and 19 in step with that flag.
	 bt[n] = new JButton(SUP.icono((n==9)?19:n, 1));
	 bt[n].setEnabled(true);
	 bt[n].addActionListener(this);
	 bt[n].setHorizontalAlignment(SwingConstants.CENTER);
	 bt[n].setVerticalAlignment(SwingConstants.CENTER);
	 this.add(bt[n]);
 }
 
 private void BotonC(int n) {
	 // Buttons 16..31 reuse icons 0..15. The first 16 set the line colour and the rest set the
	 // fill colour, matching the i-16 offset in actionPerformed.
	 btc[n] = new JButton(SUP.icono((n>15)?n-16:n, 2));
	 btc[n].setEnabled(true);
	 btc[n].addActionListener(this);
	 btc[n].setHorizontalAlignment(SwingConstants.CENTER);
	 btc[n].setVerticalAlignment(SwingConstants.CENTER);
	 this.add(btc[n]);

 }

 private void BotonM(int n) {
	 btm[n] = new JButton(SUP.icono(n, 3));
	 btm[n].setEnabled(true);
	 btm[n].addActionListener(this);
	 btm[n].setHorizontalAlignment(SwingConstants.CENTER);
	 btm[n].setVerticalAlignment(SwingConstants.CENTER);
	 this.add(btm[n]);
 }
 
 private void BotonX(int n) {
	 btx[n] = new JButton(SUP.icono(n+10, 1));
	 btx[n].setEnabled(true);
	 btx[n].addActionListener(this);
	 btx[n].setHorizontalAlignment(SwingConstants.CENTER);
	 btx[n].setVerticalAlignment(SwingConstants.CENTER);
	 this.add(btx[n]);

 }

 public void paintComponent(Graphics g) {
	 // tamaño del control
 	 Rectangle r = this.getBounds();
 	 // Subtract 1 because drawRect covers width+1 by height+1 pixels, so the border stays inside
 	 // the component.
 	 int w = r.width-1, h = r.height-1;
 	 // orillas y fondo
	 g.setColor(Color.lightGray); g.fillRect(0, 0, w, h);
	 g.setColor(Color.black); g.drawRect(0, 0, w, h);
	 // pinta títulos y
	 switch (this.TPC) {
	 case 1 : // MENÚ DE CONTROLES
		 int y = 1;
		 // general
		 g.setColor(Color.gray);
		 g.fillRect(1, y, w-2, ht+5);
			y += (ht-1);
		 g.setColor(Color.white);
		 g.drawString(ts[0], (w-fm.stringWidth(ts[0]))/2, y);
		 g.setColor(Color.black);
		 y += (5 + ht);
		 g.drawString(et[0], (w-fm.stringWidth(et[0]))/2, y);	// etiquetas
		 y += ht;
		 y += 38;
		 y += 38;
		 g.drawString(et[1], (w-fm.stringWidth(et[1]))/2, y);
		 y += ht;
		 y += 38;
		 g.drawString(et[2], (w-fm.stringWidth(et[2]))/2, y);
		 y += ht;
		 y += 38;
		 g.drawString(et[3], (w-fm.stringWidth(et[3]))/2, y);
		 y += ht;
		 y += 38;
		 // Tamaño
		 y += 10;
		 g.setColor(Color.gray);
		 g.fillRect(1, y, w-2, ht+5);
			y += ht;
		 g.setColor(Color.white);
		 g.drawString(ts[1], (w-fm.stringWidth(ts[1]))/2, y);
		 // información del tamaño de imagen
		 y += (3+ht);
		 g.setColor(Color.black);
		 g.drawString(et[4], (w-fm.stringWidth(et[4]))/2, y);
		 y += ht;
		 g.setColor(Color.gray);
		 g.drawString(et[5], (w-fm.stringWidth(et[5]))/2, y);
		 // dimensiones de la imagen
		 g.setColor(Color.lightGray);
		 // Paint over the old dimension text before drawing the new one.
		 g.fillRect(2, y, w-4, 2*h); y += ht + 4;
		 g.setColor(Color.black);
		 g.drawString(dim, (w-fm.stringWidth(dim))/2, y);
		break;
	case 2 : // MENÚ DE MARCAS
		// general
		 y = 1;
		 g.setColor(Color.gray);
		 g.fillRect(1, y, w-2, ht+5);
		 y += (ht-1);
		 g.setColor(Color.white);
		 g.drawString(ts[0], (w-fm.stringWidth(ts[0]))/2, y);
		 y += 50+42;
		 // muestra
		 g.setColor(Color.gray);
		 g.fillRect(1, y, w-2, ht+5);
		 y += (ht-1);
		 g.setColor(Color.white);
		 g.drawString(ts[1], (w-fm.stringWidth(ts[1]))/2, y);
		 // nombre de la marca
		 y += 88;
		 g.setColor(Color.lightGray);
		 g.fillRect(5, y, 85, 59);
		 g.setColor(Color.black);
		 g.drawRect(5, y, 85, 59);
		 y += 63 + ht;
		 g.setColor(Color.black);
		 g.drawString(et[0], 5, y);
		 y += 20;
 		 g.setColor(Color.gray);
		 g.fillRect(1, y, w-2, ht+5);
		 y += (ht-1);
		 g.setColor(Color.white);
		 g.drawString(ts[2], (w-fm.stringWidth(ts[2]))/2, y);
		 y += ht + 60;
		 g.setColor(Color.darkGray);
		 int x = (w/4) - (fm.stringWidth(et[1])/2);
		 g.drawString(et[1], x, y);
		 x = (w-w/4) - (fm.stringWidth(et[2])/2);
		 g.drawString(et[2], x, y);
		 if (mm != null) mm.Pinta((Graphics2D) g, null, this.color);
		 break;
	 }
 }
 
 private void RControl(int op, int t) {
	 switch(op) {
	 case  0 : SUP.Dialogo(this.TPC, false);			break;	// abrir cuadro de dialogo
	 case  1 : int[] v = new int[4];				// rectangulo de origen de imagen
     	// Convert the displayed selection back to image pixels; for example, xr=100 with f=0.5
     	// gives 200.
     	v[0] = (int) (IM.xr / IM.f);	v[1] = (int) (IM.yr / IM.f);
     	v[2] = (int) (IM.wr / IM.f);	v[3] = (int) (IM.hr / IM.f);
     	SUP.Operacion(1, v);		 	   		break;	// recortar imagen
	 case  2 : SUP.Operacion(3, null);			break;	// copiar archivo de registro
	 case  3 : SUP.Operacion(2, null);			break;	// abir regiistro
	 case  4 : SUP.Operacion(4, null);			break;	// pegar imagen activa
	 case  5 : SUP.Operacion(5, null);			break;	// multiplicar imagen activa
	 case  6 : SUP.Operacion(6, null);			break;	// borrar imagen activa
	 case  7 : SUP.Operacion(7, null);			break;	// recortar imagen activa
	 // The proportion flag and its icon (8 when on, 18 when off) flip together with
	 // IM.Operacion(1).
	 case  8 : IM.Operacion(1);   prop = !prop;
		 	   bt[8].setIcon(SUP.icono((prop)?8:18, 1));
			   break;	// ajustar proporción
	 case  9 : SUP.Operacion(8, null);			break;	// agregar marca a la selección
	 case 10 : RestableceMarca(false); 			break;	// eliminar marca de la imagen
	 // tamaño de marca
	 case 11 : tmm += t;
			   CreaMarca();
			   // Size steps by 1 between 3 and 50, and the arrow pointing past a limit is disabled
			   // at that limit. The checks are exact equality, so they rely on the step staying 1.
			   btx[2].setEnabled(tmm != 3);
			   btx[1].setEnabled(tmm != 50); 	break;
	 // tipo de marca
	 case 12 : tpm = t;
	 		 CreaMarca();						break;
	 // color de la línea de la marca
	 case 13 : clm = t;
	 		 CreaMarca();						break;
	 // color interno de la marca
	 case 14 : cfm = t;
			   CreaMarca();						break;
	 // blanco y negro
	 case 15 : IM.Operacion(2);   cnegro = !cnegro;
	 		   bt[9].setIcon(SUP.icono((cnegro)?9:19, 1)); break;
	 
	 }
 }
 
 public void actionPerformed(ActionEvent e) {
	 // While a dialog is active, every button press is ignored.
	 if (dlgact) return;
	 Object obj = e.getSource();
	 switch (this.TPC) {
	 case 1 : if (obj == bt[0]) { RControl(0, 0);		break; }	// abrir cuadro de dialogo
	 	 	  if (obj == bt[1]) { RControl(1, 0);		break; }	// recortar imagen
	 	 	  if (obj == bt[2]) { RControl(2, 0);		break; }	// copiar en registro
	 	 	  if (obj == bt[3]) { RControl(3, 0);		break; }	// abrir registro
	 	 	  if (obj == bt[4]) { RControl(4, 0);		break; }	// pegar imagen activa
	 	 	  if (obj == bt[5]) { RControl(5, 0);		break; }	// multiplicar imagen activa
	 	 	  if (obj == bt[6]) { RControl(6, 0);		break; }	// borrar imagen activa
	 	 	  if (obj == bt[7]) { RControl(7, 0);		break; }	// recortar imagen activa
	 	 	  if (obj == bt[8]) { RControl(8, 0);		break; }	// ajustar proporción
	 	 	  if (obj == bt[9]) RControl(15, 0);					// blanco y negro
	 	 	  break;
case 2 : if (obj == bt[0])		{ RControl(0, 0);	break; }	// abrir cuadro de dialogo
	 	 	  if (obj == bt[1])		{ RControl(1, 0);	break; }	// recortar lo seleccionado, se generó sección
	 	 	  if (obj == bt[2])		{ RControl(9, 0);	break; }	// agregar marca
	 	 	  if (obj == bt[3])		{ RControl(3, 0);	break; }	// abrir registro
	 	 	  if (obj == btx[0])	{ RControl(10,0);	break; }	// eliminar marca seleccionada
	 	 	  // flechas controladores del tamaño de marca
	 	 	  if (obj == btx[1])	{ RControl(11, 1);	break; } 	// crecer marca
	 	 	  if (obj == btx[2]) 	{ RControl(11, -1);	break; }	// reducir marca
	 	 	  // tipo de marca
	 	 	  for (int i=0; i<12 ; i++) {
	 	 		  if (obj == btm[i]) {RControl(12, i); break;}
	 	 	  }
	 	 	  // color de línea
	 	 	  for (int i=0; i<16 ; i++) {
	 	 		  if (obj == btc[i]) {RControl(13, i); break;}
	 	 	  }
	 	 	  // color interno
	 	 	  for (int i=16; i<32; i++) {
	 	 		  // Fill colours are buttons 16..31, passed on as 0..15.
	 	 		  if (obj == btc[i]) {RControl(14, i-16); break;}
	 	 	  }	 
	 	 	  break;
	 }
 }

}
