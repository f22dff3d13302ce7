/*
 * Builds and shows a non-modal help or error dialog for the owning LMI frame, choosing its title,
 * size and content from the type number tp. The constructor sets the size and title, centres the
 * dialog using the screen dimensions from ParmSis, then adds a Ventana component that fills the
 * content pane with labels and text areas for that type. Error types 3 and 4 also start a
 * five-second Timer. The timer's tick and the window's close button both end in Fin, which stops
 * the timer, notifies SUP through Dialogo(0, true) and disposes the dialog.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.Timer;

class DIAG extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Dialog size per type. For a tp outside 1 to 4 both stay 0, the title stays empty and Ventana
	 * adds no children.
	 */
	private int wa, ha;				// ancho y alto de ventana.
	private Ventana vn;				// ventana customizada
	/**
	 * Must be assigned before Ventana is built, because the help builders call SUP.icono.
	 */
	private LMI SUP;				// Apuntador al objeto superior
	/**
	 * Only set for types 3 and 4.
	 */
	private int delay;				// Retardo
	/**
	 * Stays null for the help types, which is why Fin checks it before stopping it.
	 */
	private Timer tm;				// Temporizador
	/**
	 * Filled by Ventana's builders, which write these outer fields because Ventana is an inner
	 * class.
	 */
	private JLabel lb[];			// Etiquetas
	private JTextArea tx[];			// Áreas de texto

	// Constructor. Tipos (tp):
	// 1 = Ayuda captura de área de interés.
	// 2 = Ayuda captura de marcas de escala.
	// 3 = Gurdar marca fallo número.
	// 4 = Gurdar marca fallo número existe.
	DIAG(LMI mi, int tp, GrColor color)
	{
		// Non-modal and with an empty title; the real title is set in the switch below once tp is
		// known.
		super(mi.frm, "", false);
		SUP=mi;
		String tit[]=new String[4];
		tm=null;

		tit[0]=new String("AYUDA --> Lectura de una nueva imagen y captura del área de interés.");
		tit[1]=new String("AYUDA --> Captura y modificación de marcas");
		tit[2]=new String("ERROR --> Número de marca incorrecto");
		tit[3]=new String("ERROR --> Número ya existe");

		switch(tp)
		{
			case 1:
				wa=610;
				ha=435;
				super.setTitle(tit[0]);
				break;
			case 2:
				wa=630;
				ha=360;
				super.setTitle(tit[1]);
				break;
			case 3:
			case 4:
				wa=320;
				ha=80;
				// tp-1 maps type 3 to tit[2] and type 4 to tit[3].
				super.setTitle(tit[tp-1]);
				delay=5000;
				// The timer calls actionPerformed on this dialog after delay ms, so an error
				// message closes itself after five seconds unless the user closes it first.
				tm = new Timer(delay, this);		
				tm.start();
				break;
		}

		int w=ParmSis.SacarDimX();
		int h=ParmSis.SacarDimY();

		// With no layout manager, Ventana is placed only by its setBounds below.
		getContentPane().setLayout(null);
		// Centres on screen: for example, a screen 1280 wide and wa=610 give x=(1280-610)/2=335.
		setBounds((w-wa)/2, (h-ha)/2, wa, ha);
		setResizable(false);
		setFocusable(true);

		// Ventana's constructor builds every child widget for tp at once, so this needs wa, ha and
		// SUP already set.
		vn = new Ventana(tp, wa, ha);
		vn.setBounds(0, 0, wa, ha);
		vn.setVisible(true);
		vn.setEnabled(true);
		getContentPane().add(vn);

		// Closing the window goes through Fin, so the owner is notified the same way as on a
		// timeout.
		addWindowListener(new DlgEventos());
		validate();
		// The dialog shows itself from the constructor; callers do not call setVisible.
		setVisible(true);
	}

	// Terminar el diálogo
	private void Fin()
	{
		// Stopping and clearing the timer keeps it from firing Fin again after the dialog is gone.
		if(tm!=null) {tm.stop(); tm=null;}
		SUP.Dialogo(0, true); 
		dispose();
	}

	// Clase para definir las rutinas a utilizar por WindowListener.
	class DlgEventos extends WindowAdapter
	{
		public void windowClosing(WindowEvent e) { Fin(); }
	}

	// Eventos
	public void actionPerformed(ActionEvent evt) { Fin(); }

	// ---------------- Ventana ---------------- //
	class Ventana extends JComponent
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Shadow the outer sizes with the same values; they give the child widths and the area of
		 * the background fill.
		 */
		private int wa, ha;				// ancho y alto de ventana.

		Ventana(final int tp, final int wa, final int ha)
		{
			this.wa=wa;
			this.ha=ha;
			// Types 3 and 4 share ErrorMarca, passing 1 for an out-of-range number and 2 for a
			// duplicate.
			switch(tp)
			{
				case 1: AyudaArea();									break;
				case 2: AyudaMarcas();									break;
				case 3: ErrorMarca(1);									break;
				case 4: ErrorMarca(2);									break;
			}
		}

		// Mostrar mensaje de error del número de marca.
		private void ErrorMarca(int n)
		{
			String s;
			switch(n)
			{
				case 1:
					s=new String("  \nEl número de marca proporcionado es incorrecto!\n  Debe estar entre 1 y 9999.");
					break;
				case 2:
					s=new String("  \nEl número de marca proporcionado ya existe!\n  Favor de ingresar uno nuevo");
					break;
				// The constructor only ever passes 1 or 2.
				default:
					s=null;
					break;
			}

			tx=new JTextArea[1];
			tx[0]=new JTextArea(s);
			tx[0].setBackground(Color.red);
			tx[0].setForeground(Color.white);
			// The red text area covers the whole component, so none of the grey background shows.
			tx[0].setBounds(0, 0, wa, ha);
			add(tx[0]);
		}

		// Mostrar ayuda para la captura de marcas
		private void AyudaMarcas()
		{
			String s[]=new String[5];
			s[0]=new String("Acepta los cambios en marcas e imagen, termina el diálogo y guarda todo.");
			s[1]=new String("Regresa a la captura de una nueva imagen y selección de una nueva área de interés.");
			s[2]=new String("Cancela y termina la lectura o modificación de imagen.");
			s[3]=new String("Guarda los parámetros editados de la marca seleccionada y continua la captura de marcas.");
			s[4]=new String("Aqui se pueden agregar nuevas marcas a la imagen, o modificar parámetros de las ya existentes.\n" +
			                "  - Para agregar una marca debe posicionar el ratón sobre una parte vacia de la imagen (sin marca) y\n" +
			                "    presionar su botón izquierdo.\n" +
	                        "  - Para mover una marca debe posicionar el ratón sobre ella, presionar su botón izquierdo y sin soltarlo\n" +
			                "    moverlo hasta obtener la posición deseada.\n" +
			                "  - Para editar los parámetros de una marca debe posicionar el ratón sobre ella y presionar su botón izquierdo.\n" +
                            "    Enseguida edite el número, la forma, tamaño y colores deseados. Finalmente presione el botón guardar.\n" +
                            "  - Para borrar una marca debe posicionar el ratón sobre ella y presionar su botón derecho.\n" +
                            "\nDetalle de controles:\n" +
		                    "  - El tipo de marca se selecciona con su botón correspondiente, así como el color de líneas y de fondo. El\n" +
		                    "    tamaño se agranda con el botón verde '+' y reduce con el botón rojo '-'. El número de marca se da en el \n" +
		                    "    recuadro correspondiente y se incrementa solo al agregar una marca.");

			// Each label pairs one button description with the icon that SUP.icono returns for the
			// given index.
			lb=new JLabel[4];
			lb[0]=new JLabel(s[0], SUP.icono(1, 1), JLabel.LEFT);
			lb[1]=new JLabel(s[1], SUP.icono(2, 1), JLabel.LEFT);
			lb[2]=new JLabel(s[2], SUP.icono(3, 1), JLabel.LEFT);
			lb[3]=new JLabel(s[3], SUP.icono(10, 1), JLabel.LEFT);

			tx=new JTextArea[1];
			tx[0]=new JTextArea(s[4]);
			tx[0].setBackground(Color.lightGray);

			// Labels take the text area's font so that all text in the dialog matches.
			Font f=tx[0].getFont();
			for(int i=0; i<4; i++) lb[i].setFont(f);

			// Vertical stacking: the text area spans y 3 to 214, then after a 2 px gap four 22 px
			// labels sit at y=216, 238, 260 and 282, ending at 304 within ha=360.
			int y=3;							//---------------------------
			tx[0].setBounds(3, y, wa-10, 211);	//
			add(tx[0]);							// Textarea
			y+=211;								//

			y+=2;								//---------------------------
			lb[0].setBounds(20, y, wa-20, 22);	//
			add(lb[0]);							//
			y+=22;								// Etiquetas
			lb[1].setBounds(20, y, wa-20, 22);	//
			add(lb[1]);							//
			y+=22;								//---------------------------

			lb[2].setBounds(20, y, wa-20, 22);	//
			add(lb[2]);							//
			y+=22;								//---------------------------

			lb[3].setBounds(20, y, wa-20, 22);	//
			add(lb[3]);							//
			y+=22;								//---------------------------
		}

		// Mostrar ayuda para el área de interés
		private void AyudaArea()
		{
			String s[]=new String[12];
			s[0]=new String("Acepta el área de selección dada, recorta la imagen y termina el diálogo.");
			s[1]=new String("Abre una nueva imagen. Note que si la imagen actual contiene marcas, éstas serán eliminadas.");
			s[2]=new String("Cancela y termina la lectura o modificación de imagen.");
			s[3]=new String("Realiza una rotación de +90 grados sobre la imágen (solo cuando no está marcada).");
			s[4]=new String("Realiza una rotación de -90 grados sobre la imágen (solo cuando no está marcada).");
			s[5]=new String("Realiza efecto espejo sobre su horizontal (solo cuando no está marcada).");
			s[6]=new String("Realiza efecto espejo sobre su vertical (solo cuando no está marcada).");
			s[7]=new String("Agranda / reduce proporcionalmente ambos costados del recuadro de selección.");
			s[8]=new String("Arandza / reduce cada costado independientemente del recuadro de selección.");
			s[9]=new String("Cambia el color del recuadro de selección (blanco o negro).");
			s[10]=new String("Aquí se captura una nueva imagen y el área de selección (recorte) deseada de la misma.\n" +
			                 "  - Para mover el recuadro posicione el ratón dentro del mismo, presione su botón izquierdo y sin soltarlo\n" +
					         "    muévalo hasta alcanzar la posición deseada, finalmente suéltelo.\n" +
					         "  - Para reducir o agrandar el recuadro posicione el ratón sobre uno de sus bordes (el cursor cambia de\n" +
					         "    apariencia), presione su botón izquierdo y sin soltarlo muévalo hasta alcanzar la posición deseada,\n" +
					         "    finalmente suéltelo.\n\n" +
		                     "Detalle de los controles:");
			s[11]=new String("En la parte inferor se muestra el tamaño real (la imagen puede ser desplegada reduciendo su tamaño para\n" +
			                 "caber en el diálogo) en pixeles del recuadro de selección.");

			// Ten labels, one per control button; the icon indexes are passed to SUP.icono as
			// given.
			lb=new JLabel[10];
			lb[0]=new JLabel(s[0], SUP.icono(1, 1), JLabel.LEFT);
			lb[1]=new JLabel(s[1], SUP.icono(2, 1), JLabel.LEFT);
			lb[2]=new JLabel(s[2], SUP.icono(3, 1), JLabel.LEFT);
			lb[3]=new JLabel(s[3], SUP.icono(4, 1), JLabel.LEFT);
			lb[4]=new JLabel(s[4], SUP.icono(5, 1), JLabel.LEFT);
			lb[5]=new JLabel(s[5], SUP.icono(6, 1), JLabel.LEFT);
			lb[6]=new JLabel(s[6], SUP.icono(7, 1), JLabel.LEFT);
			lb[7]=new JLabel(s[7], SUP.icono(8, 1), JLabel.LEFT);
			lb[8]=new JLabel(s[8], SUP.icono(18, 1), JLabel.LEFT);
			lb[9]=new JLabel(s[9], SUP.icono(9, 1), JLabel.LEFT);

			tx=new JTextArea[2];
			tx[0]=new JTextArea(s[10]);
			tx[0].setBackground(Color.lightGray);
			tx[1]=new JTextArea(s[11]);
			tx[1].setBackground(Color.lightGray);

			// Same font matching as in AyudaMarcas.
			Font f=tx[0].getFont();
			for(int i=0; i<10; i++) lb[i].setFont(f);

			// Vertical stacking: the text area spans y 3 to 128; after a 3 px gap ten 22 px labels
			// run from y=131 to 351; a 10 px gap puts tx[1] at 361, ending at 391 within ha=435.
			int y=3;							//---------------------------
			tx[0].setBounds(3, y, wa-10, 125);	//
			add(tx[0]);							// Textarea
			y+=125;								//

			y+=3;								//---------------------------
			lb[0].setBounds(20, y, wa-20, 22);	//
			add(lb[0]);							//
			y+=22;								// Etiquetas
			lb[1].setBounds(20, y, wa-20, 22);	//
			add(lb[1]);							//
			y+=22;								//---------------------------

			lb[2].setBounds(20, y, wa-20, 22);	//
			add(lb[2]);							//
			y+=22;								//---------------------------

			lb[3].setBounds(20, y, wa-20, 22);	//
			add(lb[3]);							//
			y+=22;								//---------------------------

			lb[4].setBounds(20, y, wa-20, 22);	//
			add(lb[4]);							//
			y+=22;								//---------------------------

			lb[5].setBounds(20, y, wa-20, 22);	//
			add(lb[5]);							//
			y+=22;								//---------------------------

			lb[6].setBounds(20, y, wa-20, 22);	//
			add(lb[6]);							//
			y+=22;								//---------------------------

			lb[7].setBounds(20, y, wa-20, 22);	//
			add(lb[7]);							//
			y+=22;								//---------------------------

			lb[8].setBounds(20, y, wa-20, 22);	//
			add(lb[8]);							//
			y+=22;								//---------------------------

			lb[9].setBounds(20, y, wa-20, 22);	//
			add(lb[9]);							//
			y+=22+10;							//---------------------------

			tx[1].setBounds(3, y, wa-10, 30);		//
			add(tx[1]);							// Textarea
		}

		// Pintar ventana
		public void paintComponent(Graphics g)
		{
			// Fills the full wa by ha area in grey behind the children, giving the help types a
			// plain background.
			g.setColor(Color.lightGray);
			g.fillRect(0, 0, wa, ha);
		}
	}
}
