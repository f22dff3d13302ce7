import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Dialog that loads, crops, rotates and marks an image, then stores it back in IMA.InfIma. REG
 * gives the result: 0 still open, 1 saved, 2 cancelled, -1 load failed.
 */
class LMI extends JDialog {
    private static final long serialVersionUID = 1L;

    private int wa, ha;       // tamaño del area
    private int WC, HT;       // ancho del area de control y de texto
  	private FontMetrics Fm;         // configuracion de texto
  	private GrColor color;          // definicion de colores
  	public  JFrame frm;             // el frame de ventana madre
  	private String Archivo;         // el archivo asociado con la imagen
  	private int ap;                 // apuntador dentro del InfIma
    private IMA SUP;                // Imagen de fondo
    private Image im;               // imagen actual
    private int wo, ho;             // Coordenadas del origen con respecto a la imagen
    public  Vector Marca;

    public  int TotM;
    private boolean tmar;           // tipo de marca
    private Control CG;             // panel de control
    private ModIma IM;              // panel de visualizacion
    private Eti ET;                 // etiquetas
    private int REG;                // registro de salida
    private int TPG;
    private int tpc;                // tipo de cuadro actual (1 estandard, 2 entrada, 3 marca)
    // marcas features
    public  Vector marca;
    public int m_nm, m_tp, m_tm, m_cf, m_cl;

    public LMI(JFrame frm) {
        super(frm,"Lectura y modificación de imágenes",false);
        this.frm = frm;
        
        color = new GrColor();
        Marca = new Vector();
        TotM = 0;
        Archivo = null;

        marca = new Vector();
        // Twelve sample marks, one per number/type, used only to draw the icons in icono (tp 3).
        for(int i=0; i<12; i++) { marca.add(new MAR(i,i,0,9,9,9,12)); MAR m = ((MAR) marca.get(i)); m.PinInv(true); }

        wa = 620; ha = 460;     // Default size
        CG = null;
        IM = null;
        ET = null;
        REG = 0;

		Fm = getFontMetrics(getFont());
		WC = 120;
		HT = Fm.getAscent()+Fm.getDescent()+6;    // arriba y abajo 3

        int w = ParmSis.SacarDimX();
        int h = ParmSis.SacarDimY();

        getContentPane().setLayout(null);
        setBounds((w-wa)/2,(h-ha)/2,wa,ha);
        setResizable(false);            // No genera objetos de la barra de ventana
        setFocusable(true);
        
        addWindowListener(new DlgEventos());
        validate();
        setVisible(true);
    }

    //
    // Lectura y modificacion de la imagen
    //
    public void LecModIMA(IMA ima, int tp, int MX, int MY, int NumMar,int TipoMar, int DimMar, int CFMar, int CMMar, String SLet, String SDis) {
        // inicializa estructura
        SUP = ima;
        TPG = tp;
        wo = MX;
        ho = MY;

        m_nm = NumMar;
        m_tp = TipoMar;
        m_tm = DimMar;
        m_cf = CFMar;
        m_cl = CMMar;

        // TPG 5 has no control panel, so the image area takes the full width.
        if( TPG == 5 ) WC = 0;
        
        // Etiqueta
        ET = new Eti(SLet,Fm);
        ET.setBounds(0,0,wa-WC,HT);
        ET.setVisible(true);
        ET.setEnabled(true);
        getContentPane().add(ET);
        repaint();

        // Any early return leaves tmar unset and REG nonzero, so FinLMI disposes the dialog.
        switch( TPG ) {
        case 1:         // Abrir nueva imagen
        case 2:         // Abrir archivo de entrada
            if (! AbrirArchivoNuevo()) { REG = 2; return; }
            CambioArea(1);		// Pone en el area de seleccion
            break;
        case 3:         // Imagen de entrada / no modificable
        case 4:         // Imagen de entrada / modificable
            if (! CargaImagen()) { REG = -1; return; }
            CambioArea(1);		// Pone en el area de seleccion
            break;
        case 5:         // Imagen de entrada / no modificable / mantiene la parte protegida
            if (! CargaImagen()) { REG = -1; return; }
            CambioArea(3);
            break;
        }

        switch( TPG ) {
        case 1: tmar = false; break;    // puntos
        case 2: tmar = true; break;     // marcas
        // Byte 8 of the record is the flag written by LlenaHeader.
        case 3: tmar = (SUP.InfIma[8]==1); break;   // Si 1 entonces marcas sino puntos
        case 4: tmar = true; break;     // marcas
        case 5: tmar = true; break;     // marcas
        }

    }

    public int FinLMI() {
        if( REG != 0) dispose();
        return(REG);
    }


    /**
     * tp above 10 means the same area tp-10 but reusing the existing control panel, so CG must
     * already exist unless TPG is 5.
     */
    private void CambioArea(int tp) {

        boolean pc;

        if( tp > 10 )  {
            pc = false;
            tp-=10;
        }
        else
            pc = true;

		Titulo(tp);
        tpc = tp;

        // borra el area anterior
		if( IM != null) { getContentPane().remove(IM); IM = null; }
		// Panel de trabajo, la coordenada de origen es la que se tiene en imagen
        IM = new ModIma(this,tp,im,wo,ho,wa-WC-1,ha-HT-1,color);
        IM.setBounds(0,HT+1,wa-WC,ha-HT);
        IM.setVisible(true);
        IM.setEnabled(true);
        getContentPane().add(IM);

        // Para el modo especial, la imagen protegida, no pone control
        if( pc && TPG != 5) {

            // borra el area anterior
            if( CG != null) { getContentPane().remove(CG); CG = null; }
            // Panel de control
            CG = new Control(tp,((TPG==3||TPG==4) && TotM > 0),this,IM,getFont(),color);
            CG.setBounds(wa-WC,0,WC,ha);
            CG.setVisible(true);
            CG.setEnabled(true);
            getContentPane().add(CG);

        }
        else
            if( TPG != 5 ) CG.PonImagen(IM);

        if( TPG != 5 ) IM.PonControl(CG);

        validate();
        repaint();
    }

    /**
     * Copies li bytes from InfIma[ap] to a temp file and decodes it from there. Type 2 is PNG,
     * type 3 is GIF, any other type is JPG.
     */
    private boolean MemoriaDisco(int ap, int li, byte tp) {        
        File f;
        // dejar imagen en memoria
        try {
            switch(tp) {
            case 2: f = File.createTempFile("TMP","PNG"); break;
            case 3: f = File.createTempFile("TMP","GIF"); break;
            default:f = File.createTempFile("TMP","JPG"); break;
            }
        }
        catch(IOException io) { return(false); }

        FileImageOutputStream os;
        try { os = new FileImageOutputStream(f); }
        catch(IOException ioe) { return(false); }
        try { os.write(SUP.InfIma, ap, li); }
        catch( IOException ioe) { return(false); }
        try { os.close();  }
        catch( IOException ioe) { return(false); }
        // pasa de disco a memoria la imagen
        BufferedImage bi;
        try { bi = ImageIO.read(f); }
        catch( IOException ioe) { f.delete(); return(false); }
        im = bi;
        Archivo = f.getAbsolutePath();

        return(true);
    }
    /**
     * tp -1 keeps the type of the current Archivo. The old file is deleted only after the new one
     * is written, and Archivo then points to the new file.
     */
    private boolean BajarDisco(int tp) {
        int t;
        File e,s;
        String exe;

        t = 0;
        if( Archivo != null ) {
            e = new File(Archivo);
            if( tp == -1) t = UFiltro.Tipo(e);
        }
        else e = null;

        if( tp != -1)  t = tp;
        // crea el archivo temporal
        try {
            switch(t) {
            case 2:	s = File.createTempFile("TMP",".PNG"); exe = "PNG"; break;
            case 3: s = File.createTempFile("TMP",".GIF"); exe = "GIF"; break;
            default:s = File.createTempFile("TMP",".JPG"); exe = "JPG"; break;
            }
        }
        catch(IOException io) { return(false); }

        // Como resta la imagen
        BufferedImage imb = new BufferedImage(im.getWidth(this),im.getHeight(this),exe.equals("JPG")?BufferedImage.TYPE_INT_RGB:BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = imb.createGraphics();
        g.drawImage(im,0,0,null);


        Iterator writers = ImageIO.getImageWritersByFormatName(exe);
        ImageWriter writer = (ImageWriter) writers.next();

        // pasa de memoria a disco la imagen
        ImageOutputStream ios;
        try {
            ios = ImageIO.createImageOutputStream(s);
            writer.setOutput(ios);
            writer.write(imb);
        }
        catch( IOException io) { return(false); }
        try { ios.close();  }
        catch( IOException ioe) { return(false); }
        if( e != null ) e.delete();
        Archivo = s.getAbsolutePath();
        return(true);
    }

    private void Titulo(int tp) {
        String Tit;

        switch( tp ) {
            case 0: Tit = new String("Lectura y modificación de imágenes - Capturar una nueva imagen"); break;
            case 1: Tit = new String("Lectura y modificación de imágenes - Selección del área de interés"); break;
            case 2: Tit = new String("Lectura y modificación de imágenes - Captura y modificación de marcas"); break;
            case 3: Tit = new String("Lectura y modificación de imágenes - Captura de una nueva marca"); break;
            default:Tit = new String("Lectura y modificación de imágenes"); break;
        }

        super.setTitle(Tit);
    }

    /**
     * Records start after the 10-byte header. Tag 50 is the image (type, 4-digit length, data), 60
     * is a mark of 11 bytes in all, and 61 skips 10 bytes. Any other tag fails the load.
     */
    private boolean CargaImagen() {
        int p = 10;
        while( ! (p >= SUP.LonIma) ) {
            switch(SUP.InfIma[p++]) {
                case 50:	// datos de la imagen
                    int tp = SUP.InfIma[p++];
                    // Base-100 digits: bytes 0,1,23,45 give 12345.
                    int li = SUP.InfIma[p++]*1000000 + SUP.InfIma[p++]*10000 + SUP.InfIma[p++]*100 + SUP.InfIma[p++];
                    // lee los  datos
                    MemoriaDisco(p,li,(byte)tp);
                    p+=li;
                break;
                case 60:	// marcas
                    // Two base-100 digits: bytes 1,5 give 105. Coordinates are read the same way,
                    // up to 9999.
                    int nm = SUP.InfIma[p++]*100+SUP.InfIma[p++];		// numero de la marca
                    tp = SUP.InfIma[p++];		// Tipo de marca
                    int tm = SUP.InfIma[p++];		// lado del cuadro
                    int cf = SUP.InfIma[p++];		// color de fondo
                    int cl = SUP.InfIma[p++];		// color de la línea
                    int px = SUP.InfIma[p++]*100+SUP.InfIma[p++];		// coordenada en x
                    int py = SUP.InfIma[p++]*100+SUP.InfIma[p++];		// coordenada en Y
                    Marca.add(new MAR(nm, tp, cl, cf, px, py, tm));
                    TotM++;
                break;
                case 61:	// ventana de pintado
                    p+=10;

                break;
                default:
                    return(false);
            }
        }

        return(true);
    }

    /**
     * TPG 5 keeps the old record and appends only the last mark (11 bytes), so it needs at least
     * one mark. Otherwise the record is rebuilt: a 10-byte header, a 6-byte image head, the file,
     * and 11 bytes per mark. li=2000 with 3 marks gives 2049.
     */
    private void BajaInfo() {
        int li, lt;

        if( TPG == 5 ) {        // Imagen con la parte inicial protegida
            lt = SUP.LonIma+11;
            byte t[] = SUP.InfIma;
            SUP.InfIma = new byte[lt];
            for(int i=0; i<lt-11; i++) SUP.InfIma[i] = t[i];
            LlenaHeader(lt);
            // pasa las marcas
            ap = lt-11;
            PasaMarcas(false);
            SUP.LonIma = lt;
        }
        else {
            li = LArchivo();
            lt = 15+1+li+TotM*11;
            // pasa la imagen
            SUP.InfIma = new byte[lt];
            LlenaHeader(lt);
            PasaImagen(li);
            PasaMarcas(true);
            SUP.LonIma = lt;
        }

        REG = 1;
    }

    /**
     * Panels are frozen while DIAG is open (fin false), then unfrozen and brought to the front.
     */
    public void Dialogo(int n, boolean fin) {

        // congela o descongela el control
        if( IM != null ) IM.Congela(!fin);        
        if( CG != null ) CG.Congela(!fin);

        // si es fin pone el frente a la ventana del area de trabajo
        if( !fin)  new DIAG(this,n,color);
        else
            toFront();

    }

    /**
     * Crops to the box. A mark whose square of side ww, centred on px,py, goes past the box is
     * removed. The scan restarts after each removal because the indices shift.
     */
    private void Recorta(int x, int y, int w, int h) {

        int xn, yn;
        boolean b;
        // Como resta la imagen
        BufferedImage imb = new BufferedImage(im.getWidth(this),im.getHeight(this),BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = imb.createGraphics();
        g.drawImage(im,0,0,null);

        im = imb.getSubimage(x,y,w,h);

        // baja las coordenadas a disco
        BajarDisco(-1);

        // borra las marcas que estén por fuera
        do {
            b = false;
            for(int i=0;i<TotM;i++) {
                MAR m = ((MAR) Marca.get(i));
                xn = m.px-m.ww/2;
                yn = m.py-m.ww/2;
                if( xn<x || yn<y || (xn+m.ww)>x+w || (yn+m.ww)>y+h ) {
                    b = true;
                    Marca.remove(i); TotM--;
                    break;
                }
            }
        } while( b );

        // corrige las coordenadas de las marcas
        for(int i=0;i<TotM;i++) {
            MAR m = ((MAR) Marca.get(i));
            m.px-=x;m.py-=y;
        }
    }

    /**
     * tg 1: pixel (i,j) goes to (j,w-1-i), and the size swaps. tg 2: to (h-1-j,i). tg 3: to
     * (w-1-i,h-1-j). tg 4: mirror to (w-1-i,j). Any other tg leaves a blank image of the same
     * size.
     */
    private void Gira(int tg) {

        int w = im.getWidth(this);
        int h = im.getHeight(this);
        int r;

        // prepara para capturar los datos de la imagen
        BufferedImage imt = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = imt.createGraphics();
        g.drawImage(im,0,0,null);

        // prepara una nueva imagen
        BufferedImage imb;
        if( tg == 1 || tg == 2)
            imb = new BufferedImage(h,w,BufferedImage.TYPE_INT_ARGB);
        else
            imb = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
        g = imb.createGraphics();

        // Captura lo pixeles y crea los por att_int(x,y) = c_inp(w-x,y);
        switch(tg)
        {
            case 1: // 90
                for(int j=0; j<h; j++) {
                    for(int i=0; i<w; i++) {
                        r = imt.getRGB(i,j);
                        imb.setRGB(j,w-i-1,r);
                    }
                }
                im = imb; break;
            case 2: // -90
                for(int j=0; j<h; j++) {
                    for(int i=0; i<w; i++) {
                        r = imt.getRGB(i,j);
                        imb.setRGB(h-j-1,i,r);
                    }
                }
                im = imb; break;
            case 3: // 180
                for(int j=0; j<h; j++) {
                    for(int i=0; i<w; i++) {
                        r = imt.getRGB(i,j);
                        imb.setRGB(w-i-1,h-j-1,r);
                    }
                }
                im = imb; break;
            case 4:
                for(int j=0; j<h; j++) {
                    for(int i=0; i<w; i++) {
                        r = imt.getRGB(i,j);
                        imb.setRGB(w-i-1,j,r);
                    }
                }
                im = imb;
                break;
            default:
                im = imb;
                break;

        }

    }

    /**
     * tp 1 gives button icons (9 and 19 are plain squares), tp 2 a colour swatch, tp 3 a sample
     * mark. It returns null for an unknown n or a missing resource.
     */
    public Icon icono(int n, int tp) {
        switch( tp ) {
            case 1:     // Genera iconos para los botones
                String s;
                if( n==9 || n==19 ) {
                    BufferedImage bi = new BufferedImage(26,26,BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = (Graphics2D) bi.getGraphics();
                    g.setColor(color.color(n==9?15:0,1));
                    g.fillRect(0,0,26,26);
                    return(new ImageIcon(bi));
                }
                switch( n ) {
                    case 0: s = "bx0.gif"; break;
                    case 1: s = "bx3.gif"; break;
                    // The icon of button 2 depends on whether the selection area is shown.
                    case 2: if( tpc == 1 ) s = "bx5.gif"; else s = "bx2.gif" ; break;
                    case 3: s = "bx4.gif"; break;
                    case 4: s = "bxi0.gif"; break;
                    case 5: s = "bxi1.gif"; break;
                    case 6: s = "bxi2.gif"; break;
                    case 7: s = "bxi3.gif"; break;
                    case 8: s = "bxi4.gif"; break;
                    case 18: s = "bxi8.gif"; break;
                    case 10: s = "bxx0.gif"; break;
                    case 11: s = "bxx1.gif"; break;
                    case 12: s = "bxx2.gif"; break;
                    default:
                        return(null);
                }
                URL imgURL = Sisinf.class.getResource(s);
                if (imgURL != null)	return(new ImageIcon(imgURL));
                break;
            case 2:     // para pintar el color
                BufferedImage bi = new BufferedImage(9,9,BufferedImage.TYPE_INT_RGB);
                Graphics2D g = (Graphics2D) bi.getGraphics();
                g.setColor(color.color(n,1));
                g.fillRect(0,0,9,9);
                return(new ImageIcon(bi));
            case 3: // para pintar los iconos de las marcas
                bi = new BufferedImage(20,20,BufferedImage.TYPE_INT_RGB);
                g = (Graphics2D) bi.getGraphics();
                g.setColor(Color.lightGray);
                g.fillRect(0,0,20,20);
                MAR m = (MAR) marca.get(n);
                m.Pinta(g,null,color);
                return(new ImageIcon(bi));

        }
        return(null);
    }

    //
    // Operaciones de los diferentes botones
    //
    public void Operacion(int op, int box[]) {
        // In the selection area, op 1 crops. With TPG 2 or 4 it then moves to the mark area
        // instead of saving. Reopening and rotating keep the control panel (11).
        switch( op ) {
            case 1:         // Graba informacion
                if( tpc == 1 ) {    // recorta
                    Recorta(box[0],box[1],box[2],box[3]);
                    if( TPG != 2 && TPG != 4  )
                        BajaInfo();
                    else {
                        CambioArea(2);
                        break;
                    }
                } else BajaInfo();
                break;
            case 2:         // cancelar
                REG = 2;
                break;
            case 3:         // Abre otro archivo
                if( AbrirArchivoNuevo() ) CambioArea(11); // Pone area de marcas
                break;

            // Giros
            case 4:         // 90
                Gira(1); CambioArea(11); break;
            case 5:         // -90
                Gira(2); CambioArea(11); break;
            case 6:         // 180
                Gira(3); CambioArea(11); break;
            case 7:         // espejo horizontal
                Gira(4); CambioArea(11); break;

            case 8: // vuelve al area de seleccion
                CambioArea(1); break;
        }
    }

    //
    // Crea una marca cuando se da la orden de crearla
    //
    public void AgregaMarcaEspecial(int mx,int my) {
        // Uses the mark settings passed to LecModIMA.
        Marca.add(new MAR(m_nm, m_tp, m_cl, m_cf, mx, my, m_tm));
        TotM++;
    }

    
    //
    // Abrir archivo
    //
    private boolean AbrirArchivoNuevo() {

        String arch;

        // Identifica el area de trabajo como abrir nueva imagen
        Titulo(0);

        //Create a file chooser
        final JFileChooser chooser = new JFileChooser();
        File f;

        chooser.addChoosableFileFilter(new FiltroImagen());

        int returnVal = chooser.showOpenDialog(this);
        this.toFront();

        if(returnVal == JFileChooser.APPROVE_OPTION) {
            arch = chooser.getSelectedFile().getAbsolutePath();
        }
        else        // si se cancela
            return(false);

        f = new File(arch);

        // Prepara para leer la imagen sin el riesgo de que no la strip sea cargada
        BufferedImage bi;
        try { bi = ImageIO.read(f); }
        catch( IOException ioe) { return(false); }
        if( bi == null ) return(false);     // no es una imagen que se pueda leer
        im = bi;

        // baja a disco la nueva imagen
        TotM = 0;
        Marca = new Vector();
        BajarDisco(UFiltro.Tipo(f));

        return(true);
    }

    /**
     * Writes v as four base-100 digits, so v must be at most 99,999,999: 12345 gives 0,1,23,45.
     * Returns 4 so the caller can advance ap.
     */
    private int Val4(byte[] bytes, int v, int p) {

        int v1 = v/10000;
        int v2 = v%10000;

        bytes[p++] = (byte) (v1/100);
        bytes[p++] = (byte) (v1%100);
        bytes[p++] = (byte) (v2/100);
        bytes[p++] = (byte) (v2%100);

        return(4);
    }

    /**
     * The header is 10 bytes, matching the offset where CargaImagen starts and the flag it reads
     * at byte 8.
     */
    private void LlenaHeader(int lt) {
        ap = 0;
        SUP.InfIma[ap++] = 1;	// Tipo de información
        SUP.InfIma[ap++] = 1;	// Id del diagrama
        ap += Val4(SUP.InfIma,lt,ap); // Longitud de la imagen
        SUP.InfIma[ap++] = 1;   // area
        SUP.InfIma[ap++] = 1;	// Tipo de marca
        SUP.InfIma[ap++] = (byte)(tmar?1:0);	// Si 1 entonces marcas sino puntos
        SUP.InfIma[ap++] = 0;	// Nada
    }

    private int LArchivo() {
        File f = new File(Archivo);
        long l = f.length();
        return((int)l);
    }

    /**
     * Image record: tag 50, type, 4-digit length, then li bytes copied from Archivo.
     */
    private boolean PasaImagen(int li) {

        File f = new File(Archivo);

        // Guarda los datos
        SUP.InfIma[ap++] = 50;
        SUP.InfIma[ap++] = UFiltro.Tipo(f);
        ap += Val4(SUP.InfIma,li,ap);

        FileImageInputStream is;
        try { is = new FileImageInputStream(f); }
        catch(IOException ioe) { return(false); }
        try { is.read(SUP.InfIma, ap, li); is.close(); }
        catch( IOException ioe) { return(false); }
        ap += li;

        return(true);
    }

    /**
     * 11 bytes per mark, as BajaInfo counts. The number and coordinates use two base-100 digits,
     * so 0..9999.
     */
    private void PasaMarca(MAR m) {

        // genera la marca
        SUP.InfIma[ap++] = 60;
        SUP.InfIma[ap++] = (byte) (m.num/100);		// numero de la marca
        SUP.InfIma[ap++] = (byte) (m.num%100);
        SUP.InfIma[ap++] = (byte) m.tipo;		// Tipo de marca
        SUP.InfIma[ap++] = (byte) m.ww;		// lado del cuadro
        SUP.InfIma[ap++] = (byte) m.cf;		// color de fondo
        SUP.InfIma[ap++] = (byte) m.cl;		// color de la linea/fondo
        SUP.InfIma[ap++] = (byte) (m.px/100);		// coordenada en x
        SUP.InfIma[ap++] = (byte) (m.px%100);
        SUP.InfIma[ap++] = (byte) (m.py/100);		// coordenada en Y
        SUP.InfIma[ap++] = (byte) (m.py%100);

    }

    /**
     * With todas false, only the most recently added mark is written.
     */
    private boolean PasaMarcas(boolean todas) {
        if( todas ) {
            for(int i=0;i<TotM;i++) {
                MAR m = (MAR) Marca.get(i);
                PasaMarca(m);
            }
            return(true);
        }

        MAR m = (MAR) Marca.get(TotM-1);
        PasaMarca(m);

        return(true);
    }

    //
    // Clase de manejo de eventos
    //
    class DlgEventos extends WindowAdapter {
       /**
        * Closing the window counts as cancel. FinLMI does the dispose.
        */
       public void windowClosing(WindowEvent e) {
            REG = 2;
        }
    }

}
